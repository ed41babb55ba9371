package ui.adapter;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import z0.g_2;

/**
 * The row view is the binding's h field, which must be a LinearLayout or the cast fails.
 */
public final class MeetingUserViewHolder extends RecyclerView.ViewHolder {
    public final g_2 binding;
    public final MeetingUserAdapter adapter;
    public MeetingUserViewHolder(MeetingUserAdapter adapter, g_2 b) {
        super((LinearLayout) b.h);
        this.adapter = adapter;
        this.binding = b;
    }
}
