package app.room;

import android.view.ViewGroup;

import g1.v1_2;

/**
 * Wraps whichever container view it is given and adds no state.
 */
public final class ContainerHolder extends v1_2 {
    public ContainerHolder(ViewGroup host) {
        super(host);
    }
}
