package ui.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.dorvorix.qotfxj1.model.ChatMessage;

/**
 * The adapter's diff callback.
 * One message is the same item when timestamp and sender match; its row is redrawn when any
 * field changed (status, content, local file).
 */
public final class ChatMessageDiffCallback extends DiffUtil.ItemCallback<ChatMessage> {

    @Override
    public boolean areItemsTheSame(ChatMessage oldItem, ChatMessage newItem) {
        return oldItem.getTimestamp() == newItem.getTimestamp()
                && oldItem.getSender().equals(newItem.getSender());
    }

    @Override
    public boolean areContentsTheSame(ChatMessage oldItem, ChatMessage newItem) {
        return oldItem.equals(newItem);
    }
}
