package app.room;

import android.view.View;

import com.dorvorix.qotfxj1.model.ChatMessage;
import com.dorvorix.qotfxj1.model.MeetingUser;

import ui.adapter.ChatMessageAdapter;
import f.l0_2;

/**
 * Shared click listener where action sets the types of target and payload. 0 means a dialog plus a
 * confirm callback, 1 a user plus MeetingUserAdapter, and other values a ChatMessageAdapter plus a
 * message. Mismatched types throw ClassCastException on click.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final Object target;
    public final Object payload;

    private void confirmDialog(View view) {
            l0_2 dialog = (f.k_2) target;
            k5.a_2 onConfirm = (k5.a_2) payload;
            e5.b_2.F(dialog, "$dialog");
            e5.b_2.F(onConfirm, "$onConfirm");
            // Dismisses before running the callback, so the callback runs with the dialog already
            // closed.
            dialog.dismiss();
            onConfirm.a();
    }

    private void selectUser(View view) {
            MeetingUser user = (MeetingUser) target;
            MeetingUserAdapter adapter = (MeetingUserAdapter) payload;
            e5.b_2.F(adapter, "this$0");
            // Taps on the local user's own cell are ignored.
            if (!user.isLocal()) {
                adapter.onUserSelected.d(user);
            }
    }

    private void openMessage(View view) {
            ChatMessageAdapter adapter = (ChatMessageAdapter) target;
            ChatMessage message = (ChatMessage) payload;
            e5.b_2.F(adapter, "this$0");
            e5.b_2.F(message, "$message");
            adapter.onItemClick.d(message);
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                confirmDialog(view);
                break;
            case 1:
                selectUser(view);
                break;
            default:
                openMessage(view);
        }
    }

    public ActionClickListener(Object target, int action, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

}
