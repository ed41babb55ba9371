package app.room;

import android.widget.Toast;

import com.dalralia.client.ui.RoomActivity;
import com.videomeet.app.R;

import databinding.RoomBinding;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

/**
 * Failure counterpart of RoomLockJob. It toasts the network error and re-enables the lock button
 * so another attempt is possible.
 */
public final class NetworkErrorJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final RoomActivity roomActivity;
    
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new NetworkErrorJob(roomActivity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a fresh instance and runs its body directly, returning Unit.
        NetworkErrorJob job = (NetworkErrorJob) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        Toast.makeText(roomActivity, R.string.error_network, 0).show();
        
        RoomBinding binding = roomActivity.binding;
        if (binding != null) {
            binding.lockButton.setEnabled(true);
            return Unit.INSTANCE;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
    
    public NetworkErrorJob(RoomActivity activity, Continuation continuation) {
        super(2, continuation);
        this.roomActivity = activity;
    }

}
