package app.room;

import android.widget.Toast;

import com.dalralia.client.ui.RoomActivity;

import telrenix.ApiResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that toasts the response message as is, with no fallback text, unlike
 * RoomLockJob.
 */
public final class ShowToastJob extends SuspendLambda implements Function2<Object, Object, Object> {
    
    public final RoomActivity roomActivity;
    public final ApiResponse repository;

    public ShowToastJob(ApiResponse response, RoomActivity activity, Continuation continuation) {
        super(2, continuation);
        this.roomActivity = activity;
        this.repository = response;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        RoomActivity roomActivity = this.roomActivity;
        return new ShowToastJob(repository, roomActivity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Toast.makeText(roomActivity, repository.getMessage(), 0).show();
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object r, Object e) {
        // Builds a fresh instance and runs its body directly, returning Unit.
        ShowToastJob job = (ShowToastJob) create((CoroutineScope) r, (Continuation) e);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }
}
