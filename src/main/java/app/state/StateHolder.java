package app.state;

import java.util.LinkedHashMap;
import java.util.Set;

import collections.NoElementsSet;

public final class StateHolder {

    public static final StateHolder INSTANCE = new StateHolder();

    /**
     * Always an empty set.
     */
    public final Set names = NoElementsSet.INSTANCE;

    /**
     * Keeps entries in insertion order.
     */
    public final LinkedHashMap entries = new LinkedHashMap();

    public StateHolder() {
    }
}
