package ui.adapter;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import databinding.ItemUserBinding;

/**
 * The row view is the binding's root field, which must be a LinearLayout or the cast fails.
 */
public final class MeetingUserViewHolder extends RecyclerView.ViewHolder {
    public final ItemUserBinding binding;
    public final MeetingUserAdapter adapter;
    public MeetingUserViewHolder(MeetingUserAdapter adapter, ItemUserBinding b) {
        super((LinearLayout) b.root);
        this.adapter = adapter;
        this.binding = b;
    }
}
