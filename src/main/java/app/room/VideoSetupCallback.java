package app.room;

import kotlin.jvm.functions.Function2;

/**
 * The grid's video attach: invoked with a cell's video FrameLayout and the MeetingUser bound to it.
 */
public interface VideoSetupCallback extends Function2<Object, Object, Object> {
}
