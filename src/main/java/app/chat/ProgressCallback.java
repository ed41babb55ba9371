package app.chat;

import java.util.HashSet;

public final class ProgressCallback extends l5.h_2 implements k5.l_2 {
    public final long $timestamp;
    public final ChatDialog this$0;

    public ProgressCallback(ChatDialog chatDialog, long j) {
        super(1);
        this.this$0 = chatDialog;
        this.$timestamp = j;
    }

    @Override
    public final Object d(Object obj) {
        int intValue = ((Number) obj).intValue();
        HashSet hashSet = ChatDialog.pendingTimestamps;
        ChatDialog chatDialog = this.this$0;
        // Progress goes through mainHandler, so pendingMessages and the adapter are touched only
        // on that handler's thread.
        chatDialog.mainHandler.post(new ProgressUpdateTask(intValue, this.$timestamp, chatDialog));
        return y4.k_2.a;
    }
}
