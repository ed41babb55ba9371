package app.room;

import android.widget.Toast;

import com.dalralia.client.ui.RoomActivity;
import com.conference.app.R;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that shows a short toast saying clearing the chat failed. a() makes a new
 * instance bound to the given continuation.
 */
public final class ClearChatFailedToast extends SuspendLambda implements Function2<Object, Object, Object> {
    public final RoomActivity activity;

    public ClearChatFailedToast(RoomActivity roomActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = roomActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ClearChatFailedToast(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ClearChatFailedToast) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        RoomActivity roomActivity;
        ResultKt.throwOnFailure(obj);
        roomActivity = this.activity;
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(roomActivity, R.string.clear_chat_failed, 0).show();
        return Unit.INSTANCE;
    }
}
