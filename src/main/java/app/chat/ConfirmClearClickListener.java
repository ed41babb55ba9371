/*
 * Positive-button handler for the clear-chat alert: it runs ChatDialog.onClearChat when one is set
 * and ignores which button was pressed.
 */
package app.chat;

import android.content.DialogInterface;

public final class ConfirmClearClickListener implements DialogInterface.OnClickListener {
    public final ChatDialog chatDialog;

    public ConfirmClearClickListener(ChatDialog dialog) {
        this.chatDialog = dialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        ChatDialog chatDialog = this.chatDialog;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatDialog, "this$0");
        kotlin.jvm.functions.Function0 onClearChat = chatDialog.onClearChat;
        // With no callback set, confirming does nothing.
        if (onClearChat != null) {
            onClearChat.invoke();
        }
    }
}
