package l0;

/**
 * Declares nothing of its own.
 */
public abstract class l_2 {}
