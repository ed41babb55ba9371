/*
 * Coroutine body that shows the API response's message as a short toast on the room activity.
 */
package app.room;

import android.widget.Toast;

import com.dalralia.client.ui.RoomActivity;

import telrenix.ApiResponse;

public final class ShowToastJob extends e5.h_2 implements k5.p_2 {
    
    public final RoomActivity roomActivity;
    public final ApiResponse repository;

    public ShowToastJob(ApiResponse response, RoomActivity activity, c5.e_2 continuation) {
        super(continuation);
        this.roomActivity = activity;
        this.repository = response;
    }

    @Override
    public final c5.e_2 a(Object value, c5.e_2 continuation) {
        RoomActivity roomActivity = this.roomActivity;
        return new ShowToastJob(repository, roomActivity, continuation);
    }

    @Override
    public final Object h(Object obj) {
        d5.a_2 suspended = d5.a_2.COROUTINE_SUSPENDED;
        o2.a_2.I0(obj);
        // The duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(roomActivity, repository.getMessage(), 0).show();
        return y4.k_2.a;
    }

    @Override
    public final Object e(Object r, Object e) {
        // Builds a fresh instance for this call and runs its body immediately.
        ShowToastJob job = (ShowToastJob) a((t5.r) r, (c5.e_2) e);
        y4.k_2 unit = y4.k_2.a;
        job.h(unit);
        return unit;
    }
}
