package app.core;

/** A back gesture step; BackCallback needs no more of it than that it came. */
public final class BackEvent {
}
