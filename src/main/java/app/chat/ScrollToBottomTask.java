/*
 * Runnable that scrolls the chat list to the newest message. It reads ChatDialog.binding and
 * ChatDialog.messages when it runs, not when it is created. So a task posted right after a list
 * change scrolls to the last item as it is then.
 */
package app.chat;

import androidx.recyclerview.widget.RecyclerView;

import binding.ChatBinding;

/**
 * All three task ids run the same code: pass the index of the last message to the list's
 * scrollToPosition.
 */
public final class ScrollToBottomTask implements Runnable {
    public final int taskId;
    public final ChatDialog chatDialog;

    public ScrollToBottomTask(ChatDialog chatDialog, int taskId) {
        this.taskId = taskId;
        this.chatDialog = chatDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RecyclerView recyclerView;
        // taskId only picks among branches that do the same thing; any value other than 0 or 1
        // takes the default.
        switch (this.taskId) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.chatDialog, "this$0");
                ChatBinding chatBinding = this.chatDialog.binding;
                // A missing binding or list view ends the task without scrolling.
                if (chatBinding == null || (recyclerView = chatBinding.recyclerView) == null) {
                    return;
                }
                ChatDialog chatDialog = this.chatDialog;
                // size() - 1 is the last index: with three messages it scrolls to index 2, and
                // with none it passes -1.
                recyclerView.scrollToPosition(chatDialog.messages.size() - 1);
                return;
            case 1:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.chatDialog, "this$0");
                ChatBinding chatBinding2 = this.chatDialog.binding;
                if (chatBinding2 == null || (recyclerView = chatBinding2.recyclerView) == null) {
                    return;
                }
                ChatDialog chatDialog2 = this.chatDialog;
                // Same target as case 0, read from the list at run time.
                recyclerView.scrollToPosition(chatDialog2.messages.size() - 1);
                return;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.chatDialog, "this$0");
                ChatBinding chatBinding3 = this.chatDialog.binding;
                if (chatBinding3 == null || (recyclerView = chatBinding3.recyclerView) == null) {
                    return;
                }
                ChatDialog chatDialog3 = this.chatDialog;
                // Same target again; only the branch differs.
                recyclerView.scrollToPosition(chatDialog3.messages.size() - 1);
                return;
        }
    }
}
