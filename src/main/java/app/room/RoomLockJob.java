/*
 * Coroutine body that applies the server's answer to a room lock toggle. On success with data, it
 * stores the new lock state on the activity, refreshes the lock icon, and relabels the lock
 * button. On failure, it shows the server's message or a fallback text. In every path that returns
 * normally, it shows a toast and re-enables the lock button.
 */
package app.room;

import android.widget.Toast;

import com.dorvorix.qotfxj1.model.RoomLockData;
import com.dalralia.client.ui.RoomActivity;

import databinding.RoomBinding;
import telrenix.ApiResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class RoomLockJob extends k5.SuspendBody {

    public final ApiResponse response;
    public final RoomActivity roomActivity;
    
    @Override
    public final Continuation a(Object value, Continuation continuation) {
        return new RoomLockJob(response, roomActivity, continuation);
    }

    @Override
    public final Object e(Object scope, Object continuation) {
        RoomLockJob job = (RoomLockJob) a(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        job.h(unit);
        return unit;
    }

    @Override
    public final Object h(Object result) {
        ResultKt.throwOnFailure(result);
        String toastMessage;
        // A success flag without data is handled like a failure.
        if (response.isSuccess() && response.getData() != null) {
            roomActivity.roomLocked = ((RoomLockData) response.getData()).getLocked();
            // The icon is refreshed only after roomLocked has been stored.
            roomActivity.updateLockIcon();
            
            RoomBinding binding = roomActivity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            
            // The label offers the opposite action: a locked room shows the unlock label, and an
            // unlocked room shows the lock label.
            String buttonLabel = roomActivity.roomLocked ? "解锁房间" : "锁定房间";
            binding.btnLockRoom.setText(buttonLabel);
            toastMessage = roomActivity.roomLocked ? "房间已锁定，新用户暂无法加入" : "房间已解锁";
        } else {
            String serverMessage = response.getMessage();
            // A null server message falls back to a generic failure text.
            toastMessage = serverMessage != null ? serverMessage : "操作失败";
        }
        Toast.makeText(roomActivity, toastMessage, Toast.LENGTH_SHORT).show();
        
        // The button is re-enabled after both success and failure so another request can be sent.
        RoomBinding binding = roomActivity.binding;
        if (binding != null) {
            binding.btnLockRoom.setEnabled(true);
            return Unit.INSTANCE;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
    
    public RoomLockJob(ApiResponse response, RoomActivity activity, Continuation continuation) {
        super(continuation);
        this.response = response;
        this.roomActivity = activity;
    }
}
