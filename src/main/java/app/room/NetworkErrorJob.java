/*
 * Coroutine body that runs after a network failure in the room. It shows a network-error toast and
 * re-enables the lock-room button. The a method creates a new instance bound to the given
 * continuation, and e creates one and runs h on it immediately.
 */
package app.room;

import android.widget.Toast;

import com.dalralia.client.ui.RoomActivity;
import com.videomeet.app.R;

import databinding.RoomBinding;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkErrorJob extends k5.SuspendBody {

    public final RoomActivity roomActivity;
    
    @Override
    public final Continuation a(Object value, Continuation continuation) {
        return new NetworkErrorJob(roomActivity, continuation);
    }

    @Override
    public final Object e(Object scope, Object continuation) {
        NetworkErrorJob job = (NetworkErrorJob) a(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        job.h(unit);
        return unit;
    }

    @Override
    public final Object h(Object result) {
        // If the coroutine resumed with a failure, this rethrows it before any UI is touched.
        ResultKt.throwOnFailure(result);
        Toast.makeText(roomActivity, R.string.error_network, Toast.LENGTH_SHORT).show();
        
        RoomBinding binding = roomActivity.binding;
        if (binding != null) {
            // Re-enabling the button lets the user retry the lock request.
            binding.btnLockRoom.setEnabled(true);
            return Unit.INSTANCE;
        } else {
            // A binding that has not been assigned yet throws here instead of returning.
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
    
    public NetworkErrorJob(RoomActivity activity, Continuation continuation) {
        super(continuation);
        this.roomActivity = activity;
    }

}
