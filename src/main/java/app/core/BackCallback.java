/*
 * Handles one back event against the dispatcher's callback list, searching it from the newest
 * entry to the oldest for the first enabled callback. Mode 0 writes that result into the
 * dispatcher's shared in-progress slot, cancelling first if the slot is occupied; other modes only
 * search when the slot is empty.
 */
package app.core;

import base.UnitResult;
import checks.Intrinsics;
import collections.IndexedDeque;
import fragments.BackPressedCallback;
import k5.MessageListener;
import lambdas.BaseLambda;

import java.util.ListIterator;

/**
 * Back-event handler: mode 0 makes the topmost enabled callback the one in
 * progress, cancelling any earlier one; other modes only look it up while none
 * is in progress.
 */
public final class BackCallback extends BaseLambda implements MessageListener {

    public final int mode;
    public final VideoGridAdapter dispatcher;

    public BackCallback(VideoGridAdapter dispatcher, int mode) {
        // Arity 1: invoke receives the back event as its single argument.
        super(1);
        this.mode = mode;
        this.dispatcher = dispatcher;
    }

    public final void handleBackEvent(BackEvent backEvent) {
        VideoGridAdapter vga;
        switch (mode) {
            case 0:
                Intrinsics.checkParameterNotNull(backEvent, "backEvent");
                IndexedDeque downList = dispatcher.callbacks;
                BackPressedCallback descendingIndexedValues = null;
                // The iterator starts past the last element so that previous() walks newest to
                // oldest. For example, with [A enabled, B disabled, C enabled], C is found; with
                // [A enabled, B disabled], A is found; if no callback is enabled, the result stays
                // null.
                ListIterator descendingIterator = downList.listIterator(downList.getSize());
                while (descendingIterator.hasPrevious()) {
                    BackPressedCallback next = (BackPressedCallback) descendingIterator.previous();
                    if (next.enabled) {
                        descendingIndexedValues = next;
                        break;
                    }
                }
                BackPressedCallback enabledCallback = (BackPressedCallback) descendingIndexedValues;
                BackPressedCallback inProgressCallback = dispatcher.inProgressCallback;
                // The cancel runs while the old callback is still recorded as in progress, before
                // the slot is overwritten.
                if (inProgressCallback != null) {
                    dispatcher.onBackCancelled();
                }
                vga = dispatcher;
                // This can set the slot to null when no callback is enabled, which leaves nothing
                // in progress.
                vga.inProgressCallback = enabledCallback;
                return;
            default:
                Intrinsics.checkParameterNotNull(backEvent, "backEvent");
                // If a callback is already in progress, this branch returns without doing
                // anything.
                if (dispatcher.inProgressCallback == null) {
                    IndexedDeque downList2 = dispatcher.callbacks;
                    BackPressedCallback descendingIndexedValues2 = null;
                    ListIterator descendingIterator2 = downList2.listIterator(downList2.getSize());
                    while (descendingIterator2.hasPrevious()) {
                        BackPressedCallback next2 = (BackPressedCallback) descendingIterator2.previous();
                        if (next2.enabled) {
                            descendingIndexedValues2 = next2;
                            break;
                        }
                    }
                    BackPressedCallback enabledCallback2 = (BackPressedCallback) descendingIndexedValues2;
                    return;
                }
                return;
        }
    }

    @Override
    public final Object invoke(Object p1) {
        UnitResult unit = UnitResult.INSTANCE;
        switch (mode) {
            case 0:
                handleBackEvent((BackEvent) p1);
                return unit;
            default:
                handleBackEvent((BackEvent) p1);
                return unit;
        }
    }
}
