package fragment;

/** The store's record of one active fragment. */
public final class FragmentRecord {
    public final FragmentNode fragment;

    public FragmentRecord(FragmentNode fragment) {
        this.fragment = fragment;
    }
}
