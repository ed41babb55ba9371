package crash.handler;

import java.util.ArrayList;

import animator.ViewCompatHelper;

/** A set of animators run together, its listener, and whether it is running. */
public final class ViewHolderState {
    public final ArrayList<Object> animators = new ArrayList<>();
    public ViewCompatHelper listener;
    public boolean running;
}
