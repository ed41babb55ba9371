/*
 * A plain ViewHolder that wraps an existing container view and looks up no child views.
 */
package app.room;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class ContainerHolder extends RecyclerView.ViewHolder {
    public ContainerHolder(ViewGroup host) {
        super(host);
    }
}
