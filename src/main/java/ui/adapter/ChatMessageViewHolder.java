/*
 * A RecyclerView holder for one chat row. It keeps the row's view binding, whose root becomes the
 * item view, and the adapter that created it.
 */
package ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import databinding.ChatMessageBinding;

/**
 * One chat row; holds its binding.
 */
public final class ChatMessageViewHolder extends RecyclerView.ViewHolder {
    public final ChatMessageAdapter adapter;
    public final ChatMessageBinding binding;

    public ChatMessageViewHolder(ChatMessageAdapter adapter, ChatMessageBinding binding) {
        super(binding.root);
        this.adapter = adapter;
        this.binding = binding;
    }
}
