/*
 * Wraps a dispatcher action as a no-argument callable. The mode fixed at construction chooses
 * between the dispatcher's cancel and back-pressed handling.
 */
package app.core;

import base.UnitResult;
import k5.TimestampSource;
import lambdas.BaseLambda;

/**
 * No-argument handler on the dispatcher: mode 1 cancels the back gesture in
 * progress, other modes run its back-pressed handling.
 */
public final class ActionCallback extends BaseLambda implements TimestampSource {

    public final int mode;
    public final VideoGridAdapter dispatcher;

    public ActionCallback(VideoGridAdapter dispatcher, int mode) {
        super(0);
        this.mode = mode;
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object invoke() {
        UnitResult unit = UnitResult.INSTANCE;
        // All branches make the same call, because the mode is checked again inside dispatch; the
        // result is always the shared unit value.
        switch (mode) {
            case 0:
                dispatch();
                return unit;
            case 1:
                dispatch();
                return unit;
            default:
                dispatch();
                return unit;
        }
    }

    public final void dispatch() {
        VideoGridAdapter vga;
        // Mode 0 and any unlisted mode behave the same way; only mode 1 differs.
        switch (mode) {
            case 0:
                vga = dispatcher;
                vga.onBackPressed();
                return;
            case 1:
                dispatcher.onBackCancelled();
                return;
            default:
                dispatcher.onBackPressed();
                return;
        }
    }
}
