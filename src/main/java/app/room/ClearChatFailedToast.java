/*
 * Shows the short clear_chat_failed toast on the RoomActivity it holds. a returns a new instance
 * for the same activity and the given continuation, and e builds one through a and runs its h,
 * which passes its argument to o2.a_2.I0 before the toast.
 */
package app.room;

import android.widget.Toast;

import com.dalralia.client.ui.RoomActivity;
import com.conference.app.R;

public final class ClearChatFailedToast extends e5.h_2 implements k5.p_2 {
    public final RoomActivity activity;

    public ClearChatFailedToast(RoomActivity roomActivity, c5.e_2 continuation) {
        super(continuation);
        this.activity = roomActivity;
    }

    @Override
    public final c5.e_2 a(Object obj, c5.e_2 continuation) {
        return new ClearChatFailedToast(this.activity, continuation);
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((ClearChatFailedToast) a((t5.r) obj, (c5.e_2) obj2)).h(y4.k_2.a);
    }

    @Override
    public final Object h(Object obj) {
        RoomActivity roomActivity;
        o2.a_2.I0(obj);
        roomActivity = this.activity;
        Toast.makeText(roomActivity, R.string.clear_chat_failed, 0).show();
        return y4.k_2.a;
    }
}
