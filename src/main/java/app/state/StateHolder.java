/*
 * One shared instance holding a permanently empty immutable name set and an insertion-ordered map
 * that starts empty.
 */
package app.state;

import java.util.LinkedHashMap;
import java.util.Set;

import java.util.Collections;

public final class StateHolder {

    public static final StateHolder INSTANCE = new StateHolder();

    public final Set names = Collections.EMPTY_SET;

    public final LinkedHashMap entries = new LinkedHashMap();

    public StateHolder() {
    }
}
