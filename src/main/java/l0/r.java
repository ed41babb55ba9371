package l0;

public abstract class r extends o2.a_2 {}
