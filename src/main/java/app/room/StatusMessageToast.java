/*
 * Shows a short toast whose text is the message of the ApiResponse it holds, on the held
 * RoomActivity. a builds a new instance from the same response and activity plus the given
 * continuation; e runs h on an instance made by a, and h passes its argument to o2.a_2.I0 before
 * reading the message.
 */
package app.room;

import android.widget.Toast;

import com.dalralia.client.ui.RoomActivity;

import telrenix.ApiResponse;

public final class StatusMessageToast extends e5.h_2 implements k5.p_2 {
    public final RoomActivity activity;
    public final ApiResponse statusSource;

    public StatusMessageToast(ApiResponse apiResponse, RoomActivity roomActivity, c5.e_2 continuation) {
        super(continuation);
        this.activity = roomActivity;
        this.statusSource = apiResponse;
    }

    @Override
    public final c5.e_2 a(Object obj, c5.e_2 continuation) {
        RoomActivity roomActivity = this.activity;
        return new StatusMessageToast(this.statusSource, roomActivity, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((StatusMessageToast) a((t5.r) obj, (c5.e_2) obj2)).h(y4.k_2.a);
    }

    @Override
    public final Object h(Object obj) {
        RoomActivity roomActivity;
        ApiResponse apiResponse;
        o2.a_2.I0(obj);
        roomActivity = this.activity;
        apiResponse = this.statusSource;
        Toast.makeText(roomActivity, apiResponse.getMessage(), 0).show();
        return y4.k_2.a;
    }
}
