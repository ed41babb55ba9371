package app.room;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import g1.u0_2;
import g1.v1_2;

/**
 * Fixed two-item adapter. The view type equals the position: type 0 wraps the frame container and
 * type 1 the recycler. Binding does nothing because both views are supplied up front.
 */
public final class ContainerAdapter extends u0_2 {
    public final FrameLayout frameContainer;
    public final RecyclerView recyclerContainer;

    public ContainerAdapter(FrameLayout ignored, RecyclerView recyclerView) {
        frameContainer = ignored;
        recyclerContainer = recyclerView;
    }

    @Override
    public final int a() {
        return 2;
    }

    @Override
    public final int c(int index) {
        return index;
    }

    @Override
    public final void d(v1_2 holder, int i) {
    }

    @Override
    public final v1_2 e(RecyclerView recyclerView, int type) {
        e5.b_2.F(recyclerView, "parent");
        return new ContainerHolder(type == 0 ? (ViewGroup) frameContainer : (ViewGroup) recyclerContainer);
    }
}
