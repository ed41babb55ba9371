package app.room;

import kotlin.jvm.functions.Function1;

/**
 * A grid callback invoked with one MeetingUser (a recycled cell's user, or a tapped one).
 */
public interface UserCallback extends Function1<Object, Object> {
}
