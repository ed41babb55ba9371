package animator;

/** Told when a set of animations has started (onShow) and when all have ended (onEnd). */
public interface ViewCompatHelper {
    void onEnd();

    void onShow();
}
