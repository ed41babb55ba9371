package app.core;

import fragments.BackPressedCallback;
import kotlin.collections.ArrayDeque;

/** The back-press dispatcher ActionCallback and BackCallback drive: its callbacks, newest last, and the one a gesture is on. */
public final class VideoGridAdapter {
    public final ArrayDeque<BackPressedCallback> callbacks = new ArrayDeque<>();
    public BackPressedCallback inProgressCallback;

    /** The gesture completes: no callback stays in progress. */
    public final void onBackPressed() {
        inProgressCallback = null;
    }

    public final void onBackCancelled() {
        inProgressCallback = null;
    }
}
