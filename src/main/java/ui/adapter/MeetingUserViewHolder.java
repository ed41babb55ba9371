package ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import databinding.ItemUserBinding;

/**
 * One row of the user list; its view is the binding's root.
 */
public final class MeetingUserViewHolder extends RecyclerView.ViewHolder {
    public final ItemUserBinding binding;
    public final MeetingUserAdapter adapter;
    public MeetingUserViewHolder(MeetingUserAdapter adapter, ItemUserBinding binding) {
        super(binding.root);
        this.adapter = adapter;
        this.binding = binding;
    }
}
