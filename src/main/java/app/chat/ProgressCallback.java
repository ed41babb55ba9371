/*
 * One-argument callback that takes an upload progress Number and posts a ProgressUpdateTask for
 * the message with the captured timestamp to ChatDialog.mainHandler. Because of the post, the list
 * is updated on that handler's thread rather than the caller's.
 */
package app.chat;

public final class ProgressCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final long $timestamp;
    public final ChatDialog chatDialog;

    public ProgressCallback(ChatDialog chatDialog, long timestamp) {
        super(1);
        this.chatDialog = chatDialog;
        this.$timestamp = timestamp;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a Number; intValue truncates, so 42.9 becomes 42.
        int progress = ((Number) obj).intValue();
        ChatDialog chatDialog = this.chatDialog;
        chatDialog.mainHandler.post(new ProgressUpdateTask(progress, this.$timestamp, chatDialog));
        return kotlin.Unit.INSTANCE;
    }
}
