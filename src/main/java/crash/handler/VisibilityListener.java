/*
 * Animation listener whose behaviour is picked by constructor. Mode 0 tracks a group of animators
 * in a ViewHolderState. It forwards the first onShow to the holder's listener, and once onEnd has
 * run as many times as the holder has animators, it forwards onEnd once and resets itself and the
 * holder. Mode 1 sets visibility 0 through the owner on onShow, and applies the stored visibility
 * on onEnd unless onStart ran first.
 */
package crash.handler;

import androidx.appcompat.widget.i3_2;

import anim.AnimationListener;

import animator.ViewCompatHelper;

public final class VisibilityListener extends AnimationListener {
    public final int mode;
    public final Object owner;
    /**
     * Mode 0: set once onShow has been forwarded. Mode 1: set by onStart, and it then stops onEnd
     * from applying visibility.
     */
    public boolean cancelled;
    /**
     * Mode 0: count of finished animators. Mode 1: the visibility value to apply on end.
     */
    public int visibility;

    public VisibilityListener(ViewHolderState holder) {
        super();
        this.mode = 0;
        this.cancelled = false;
        this.owner = holder;
        this.visibility = 0;
    }

    public VisibilityListener(i3_2 widget, int visibility) {
        super();
        this.mode = 1;
        this.cancelled = false;
        this.owner = widget;
        this.visibility = visibility;
    }

    @Override  // anim.AnimationListener
    public final void onStart() {
        switch (this.mode) {
            case 1: {
                this.cancelled = true;
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override  // anim.AnimationListener
    public final void onEnd() {
        switch (this.mode) {
            case 0: {
                ++this.visibility;
                ViewHolderState holder = (ViewHolderState) this.owner;
                // With three animators, the third onEnd matches size 3 and triggers the reset, so
                // the group can run again.
                if (this.visibility == holder.animators.size()) {
                    ViewCompatHelper helper = holder.listener;
                    if (helper != null) {
                        helper.onEnd();
                    }

                    this.visibility = 0;
                    this.cancelled = false;
                    holder.running = false;
                }

                return;
            }
            default: {
                if (!this.cancelled) {
                    ((i3_2) this.owner).a.setVisibility(this.visibility);
                }
                return;
            }
        }
    }

    @Override  // anim.AnimationListener
    public final void onShow() {
        switch (this.mode) {
            case 0: {
                // Only the first onShow of a run reaches the listener, until onEnd's reset clears
                // the flag.
                if (this.cancelled) {
                    return;
                }
                this.cancelled = true;
                ViewCompatHelper helper = ((ViewHolderState) this.owner).listener;
                if (helper != null) {
                    helper.onShow();
                }

                return;
            }
            default: {
                ((i3_2) this.owner).a.setVisibility(0);
                return;
            }
        }
    }
}
