package app.room;

import android.widget.Toast;

import com.dalralia.client.ui.RoomActivity;
import com.videomeet.app.R;

import databinding.RoomBinding;

/**
 * Failure counterpart of RoomLockJob. It toasts the network error and re-enables the lock button
 * so another attempt is possible.
 */
public final class NetworkErrorJob extends e5.h_2 implements k5.p_2 {

    public final RoomActivity roomActivity;
    
    @Override
    public final c5.e_2 a(Object value, c5.e_2 continuation) {
        return new NetworkErrorJob(roomActivity, continuation);
    }

    @Override
    public final Object e(Object scope, Object continuation) {
        // Builds a fresh instance and runs its body directly, returning Unit.
        NetworkErrorJob job = (NetworkErrorJob) a((t5.r) scope, (c5.e_2) continuation);
        y4.k_2 unit = y4.k_2.a;
        job.h(unit);
        return unit;
    }

    @Override
    public final Object h(Object result) {
        d5.a_2 suspended = d5.a_2.COROUTINE_SUSPENDED;
        o2.a_2.I0(result);
        Toast.makeText(roomActivity, R.string.error_network, 0).show();
        
        RoomBinding binding = roomActivity.binding;
        if (binding != null) {
            binding.lockButton.setEnabled(true);
            return y4.k_2.a;
        } else {
            e5.b_2.S0("binding");
            throw null;
        }
    }
    
    public NetworkErrorJob(RoomActivity activity, c5.e_2 continuation) {
        super(continuation);
        this.roomActivity = activity;
    }

}
