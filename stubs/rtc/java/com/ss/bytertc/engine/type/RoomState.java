// Stand-in for the RTC SDK (com.ss.bytertc.engine, not on a registry): the room states the stand-in
// reports through IRTCRoomEventHandler.onRoomStateChanged. 0 is joined; the rest end the stay.
package com.ss.bytertc.engine.type;

public final class RoomState {
    public static final int JOINED = 0;
    public static final int INVALID_TOKEN = -1001;
    public static final int KICKED_OUT = -1003;
    public static final int DUPLICATE_LOGIN = -1004;
    public static final int ROOM_DISMISSED = -1005;

    private RoomState() {
    }
}
