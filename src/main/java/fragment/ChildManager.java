package fragment;

import crash.handler.CrashBus;

/** Manages a fragment's child fragments; store holds them. */
public final class ChildManager {
    public final CrashBus store = new CrashBus(4);
}
