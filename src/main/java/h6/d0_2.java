/*
 * Declares one constant, e, a shared Object that is implicitly public static final.
 */
package h6;

public interface d0_2 {
    Object e = new Object();
}
