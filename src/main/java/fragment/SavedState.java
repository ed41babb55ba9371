package fragment;

/** A fragment's saved state, kept by id in the store; nothing here reads into it. */
public final class SavedState {
}
