package h6;

import a6.j0_2;

public interface d0_2 {
    /**
     * Interface fields are implicitly static final, so all implementors share this instance.
     */
    j0_2 e = new j0_2();
}
