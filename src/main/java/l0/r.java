package l0;

public abstract class r {}
