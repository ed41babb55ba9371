package fragment;

/** A fragment as the store sees it: its id, whether it is added or retained, and its children's manager. */
public class FragmentNode {
    public final String who;
    public boolean added;
    public boolean retainInstance;
    public final ChildManager childManager = new ChildManager();

    public FragmentNode(String who) {
        this.who = who;
    }

    @Override
    public String toString() {
        return "FragmentNode{" + who + "}";
    }
}
