package fragment;

import java.util.HashMap;

/** The fragments kept across configuration changes, by id. */
public final class FragmentStore {
    public final HashMap<String, FragmentNode> retained = new HashMap<>();

    public void removeRetained(FragmentNode fragment) {
        retained.remove(fragment.who);
    }
}
