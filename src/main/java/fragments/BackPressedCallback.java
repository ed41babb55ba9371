package fragments;

/** A back-press handler the dispatcher holds; only enabled ones take a back gesture. */
public class BackPressedCallback {
    public boolean enabled;

    public BackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }
}
