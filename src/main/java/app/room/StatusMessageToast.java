package app.room;

import android.widget.Toast;

import com.dalralia.client.ui.RoomActivity;

import telrenix.ApiResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that shows the message of the captured ApiResponse as a short toast. a() rebinds
 * the same response and activity to a new continuation, so only that response is ever shown.
 */
public final class StatusMessageToast extends SuspendLambda implements Function2<Object, Object, Object> {
    public final RoomActivity activity;
    public final ApiResponse statusSource;

    public StatusMessageToast(ApiResponse apiResponse, RoomActivity roomActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = roomActivity;
        this.statusSource = apiResponse;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        RoomActivity roomActivity = this.activity;
        return new StatusMessageToast(this.statusSource, roomActivity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((StatusMessageToast) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        RoomActivity roomActivity;
        ApiResponse apiResponse;
        ResultKt.throwOnFailure(obj);
        roomActivity = this.activity;
        apiResponse = this.statusSource;
        Toast.makeText(roomActivity, apiResponse.getMessage(), 0).show();
        return Unit.INSTANCE;
    }
}
