/*
 * Abstract subclass of o2.a_2 that declares no members of its own.
 */
package l0;

public abstract class n_2 extends o2.a_2 {}
