/*
 * Contract for a callback whose method e takes two objects and returns one object.
 */
package k5;

public interface p_2 {
    Object e(Object first, Object second);
}
