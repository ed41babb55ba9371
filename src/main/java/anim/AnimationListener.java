package anim;

/** Hears an animation start (onShow), end (onEnd) and cancel (onStart). */
public abstract class AnimationListener {
    public abstract void onStart();

    public abstract void onEnd();

    public abstract void onShow();
}
