/*
 * Shows two prebuilt views in a RecyclerView: the given FrameLayout at position 0 and the given
 * RecyclerView at position 1. The item count is fixed at two, and each position doubles as its own
 * view type, so onCreateViewHolder can tell the containers apart.
 */
package app.room;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class ContainerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final FrameLayout frameContainer;
    public final RecyclerView recyclerContainer;

    public ContainerAdapter(FrameLayout frameLayout, RecyclerView recyclerView) {
        frameContainer = frameLayout;
        recyclerContainer = recyclerView;
    }

    @Override
    public final int getItemCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int index) {
        // Position 0 yields type 0, which maps to the frame container; position 1 yields type 1,
        // which maps to the recycler container.
        return index;
    }

    /**
     * Nothing to bind, because the holders wrap views that already hold their own content.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The existing container is wrapped, not inflated: type 0 gets the frame and any other
        // type gets the recycler.
        return new ContainerHolder(type == 0 ? frameContainer : recyclerContainer);
    }
}
