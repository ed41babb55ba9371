// Stand-in for the RTC SDK's render target (com.ss.bytertc.engine, not on a registry): the view a
// stream is drawn into and how it is fitted.
package com.ss.bytertc.engine;

import android.view.View;

public final class VideoCanvas {
    /** Fills the view, cropping the frame. */
    public static final int RENDER_MODE_HIDDEN = 1;
    /** Fits the whole frame inside the view. */
    public static final int RENDER_MODE_FIT = 2;

    public final View renderView;
    public final int renderMode;

    public VideoCanvas(View renderView, int renderMode) {
        this.renderView = renderView;
        this.renderMode = renderMode;
    }
}
