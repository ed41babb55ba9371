// Stand-in for the RTC SDK's room event handler (com.ss.bytertc.engine, not on a registry).
// The stand-in calls these on the main thread.
package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.UserInfo;

public abstract class IRTCRoomEventHandler {
    /** state is one of type.RoomState: 0 joined, negative when the stay failed or ended. */
    public void onRoomStateChanged(String roomId, String uid, int state, String extraInfo) {
    }

    public void onUserJoined(UserInfo userInfo, int elapsed) {
    }

    public void onUserLeave(String uid, int reason) {
    }

    public void onRoomMessageReceived(String uid, String message) {
    }

    /** mediaType is one of RTCRoom.MEDIA_AUDIO, MEDIA_VIDEO, MEDIA_SCREEN. */
    public void onUserPublishStream(String uid, int mediaType) {
    }

    public void onUserUnpublishStream(String uid, int mediaType) {
    }

    public void onTokenWillExpire() {
    }
}
