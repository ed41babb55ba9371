package app.room;

import android.widget.Toast;

import com.dorvorix.qotfxj1.model.RoomLockData;
import com.dalralia.client.ui.RoomActivity;

import databinding.RoomBinding;
import telrenix.ApiResponse;

/**
 * Coroutine body run with a lock or unlock response. It applies the server's locked flag, then
 * updates the button label and shows a toast.
 */
public final class RoomLockJob extends e5.h_2 implements k5.p_2 {

    public final ApiResponse repository;
    public final RoomActivity roomActivity;
    
    @Override
    public final c5.e_2 a(Object value, c5.e_2 continuation) {
        return new RoomLockJob(repository, roomActivity, continuation);
    }

    @Override
    public final Object e(Object scope, Object continuation) {
        // Builds a fresh instance for this call and runs its body directly, returning Unit.
        RoomLockJob job = (RoomLockJob) a((t5.r) scope, (c5.e_2) continuation);
        y4.k_2 unit = y4.k_2.a;
        job.h(unit);
        return unit;
    }

    @Override
    public final Object h(Object result) {
        d5.a_2 suspended = d5.a_2.COROUTINE_SUSPENDED;
        o2.a_2.I0(result);
        String toastMessage;
        // Only a successful response with data changes the lock state. Otherwise the server
        // message is shown, or the fallback text when it is null.
        if (repository.isSuccess() && repository.getData() != null) {
            roomActivity.roomLocked = ((RoomLockData) repository.getData()).getLocked();
            roomActivity.onRoomLockChanged();
            
            RoomBinding binding = roomActivity.binding;
            if (binding == null) {
                e5.b_2.S0("binding");
                throw null;
            }
            
            // The button label offers the opposite of the current state.
            String controller = roomActivity.roomLocked ? "解锁房间" : "锁定房间";
            binding.lockButton.setText(controller);
            toastMessage = roomActivity.roomLocked ? "房间已锁定，新用户暂无法加入" : "房间已解锁";
        } else {
            String b = repository.getMessage();
            toastMessage = b != null ? b : "操作失败";
        }
        Toast.makeText(roomActivity, toastMessage, 0).show();
        
        // The button is re-enabled on both paths. A missing binding throws here instead.
        RoomBinding binding = roomActivity.binding;
        if (binding != null) {
            binding.lockButton.setEnabled(true);
            return y4.k_2.a;
        } else {
            e5.b_2.S0("binding");
            throw null;
        }
    }
    
    public RoomLockJob(ApiResponse repository, RoomActivity activity, c5.e_2 continuation) {
        super(continuation);
        this.repository = repository;
        this.roomActivity = activity;
    }
}
