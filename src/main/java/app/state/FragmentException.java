/*
 * Unchecked exception that carries the fragment it concerns; a null fragment fails the check only
 * after the message is passed to the superclass.
 */
package app.state;

import checks.Intrinsics;
import fragments.Fragment;

public abstract class FragmentException extends RuntimeException {

    public final Fragment fragment;

    public FragmentException(Fragment fragment, String message) {
        super(message);
        Intrinsics.checkParameterNotNull(fragment, "fragment");
        this.fragment = fragment;
    }
}
