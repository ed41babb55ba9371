package app.room;

import com.dalralia.client.ui.RoomActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class NextSequenceJob extends SuspendLambda implements Function2<Object, Object, Object> {
    
    public final RoomActivity roomActivity;

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new NextSequenceJob(roomActivity, continuation);
    }
    
    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Post-increment returns the current value and then advances it, so consecutive calls
        // yield n, n+1, n+2.
        return new Long(roomActivity.lastUpdateTime++);
    }

    @Override
    public final Object invoke(Object r, Object e) {
        return ((NextSequenceJob) create((CoroutineScope) r, (Continuation) e)).invokeSuspend(Unit.INSTANCE);
    }
    
    public NextSequenceJob(RoomActivity activity, Continuation continuation) {
        super(2, continuation);
        this.roomActivity = activity;
    }

}
