/*
 * Runnable that stores an upload percentage in ChatDialog.pendingMessages under the message
 * timestamp and redraws the matching row. The row is the first message in ChatDialog.messages that
 * is the user's own (isMe) and has that timestamp. Progress is capped at 99, and nothing happens
 * when the stored value is already the same.
 */
package app.chat;

import com.dorvorix.qotfxj1.model.ChatMessage;

import ui.adapter.ChatMessageAdapter;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class ProgressUpdateTask implements Runnable {
    public final int $progress;
    public final long $timestamp;
    public final ChatDialog chatDialog;

    public ProgressUpdateTask(int progress, long timestamp, ChatDialog chatDialog) {
        this.$progress = progress;
        this.chatDialog = chatDialog;
        this.$timestamp = timestamp;
    }

    @Override // java.lang.Runnable
    public final void run() {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.chatDialog, "this$0");
        int progress = this.$progress;
        // Capped at 99, so a reported 100 still shows as 99 here.
        if (progress > 99) {
            progress = 99;
        }
        LinkedHashMap linkedHashMap = this.chatDialog.pendingMessages;
        long timestamp = this.$timestamp;
        Integer num = (Integer) linkedHashMap.get(Long.valueOf(timestamp));
        // An unchanged value skips the redraw, so two posts of 57 notify the adapter only once.
        if (num == null || num.intValue() != progress) {
            this.chatDialog.pendingMessages.put(Long.valueOf(this.$timestamp), Integer.valueOf(progress));
            ChatMessageAdapter chatMessageAdapter = this.chatDialog.messageAdapter;
            Iterator it = this.chatDialog.messages.iterator();
            int i = 0;
            while (true) {
                if (!it.hasNext()) {
                    // -1 means no own message has this timestamp, so the adapter is not notified,
                    // though the map entry is still stored.
                    i = -1;
                    break;
                }
                ChatMessage chatMessage = (ChatMessage) it.next();
                if (chatMessage.getTimestamp() == this.$timestamp && chatMessage.isMe()) {
                    break;
                } else {
                    i++;
                }
            }
            if (i >= 0) {
                // Redraws just that one row, with a null payload.
                chatMessageAdapter.notifyItemRangeChanged(i, 1, null);
            }
        }
    }
}
