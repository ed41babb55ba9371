// Stand-in for the RTC SDK's messaging room (com.ss.bytertc.engine, not on a registry): the part of
// a room the chat uses.
package com.ss.bytertc.engine;

public abstract class RTSRoom {
    /** Sends a text to everyone else in the room; returns the message id, or -1 when not joined. */
    public abstract long sendRoomMessage(String message);
}
