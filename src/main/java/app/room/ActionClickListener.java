/*
 * Routes a view click to one of three handlers chosen by the action code. Action 0 closes a dialog
 * and then runs a confirm callback. Action 1 passes the tapped meeting user to the video grid
 * adapter's selection callback. Any other action passes a chat message to the chat adapter's
 * image-retry callback. The target and payload fields are untyped, and each handler casts them to
 * the types its action expects.
 */
package app.room;

import android.view.View;

import com.dorvorix.qotfxj1.model.ChatMessage;
import com.dorvorix.qotfxj1.model.MeetingUser;

import ui.adapter.ChatMessageAdapter;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * 0 confirms a dialog, 1 selects a user, and any other value retries an image; this code also
     * decides how target and payload are cast.
     */
    public final int action;
    public final Object target;
    public final Object payload;

    private void confirmDialog(View view) {
            AlertDialog dialog = (AlertDialog) target;
            Function0 onConfirm = (Function0) payload;
            Intrinsics.checkNotNullParameter(dialog, "$dialog");
            Intrinsics.checkNotNullParameter(onConfirm, "$onConfirm");
            // The dialog is dismissed before the callback runs, so the callback never sees the
            // dialog still showing.
            dialog.dismiss();
            onConfirm.invoke();
    }

    private void selectUser(View view) {
            MeetingUser user = (MeetingUser) target;
            VideoGridAdapter adapter = (VideoGridAdapter) payload;
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            // Taps on the local user's own cell are ignored, so only remote users reach the
            // selection callback.
            if (!user.isLocal()) {
                adapter.onUserSelected.invoke(user);
            }
    }

    private void retryImage(View view) {
            ChatMessageAdapter adapter = (ChatMessageAdapter) target;
            ChatMessage message = (ChatMessage) payload;
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(message, "$message");
            adapter.onRetryImage.invoke(message);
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
                retryImage(view);
        }
    }

    /**
     * Argument order is target, action, payload; a mismatch between action and argument types only
     * fails with a ClassCastException when the click happens.
     */
    public ActionClickListener(Object target, int action, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

}
