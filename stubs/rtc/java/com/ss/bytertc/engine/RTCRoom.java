// Stand-in for the RTC SDK's room (com.ss.bytertc.engine, not on a registry). Rooms joined in this
// process under one room id see each other through LocalRtcServer: joins, leaves, room messages and
// published streams reach the other members' handlers, on the main thread.
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.type.RoomState;

import java.util.HashSet;
import java.util.Set;

public class RTCRoom extends RTSRoom {
    public static final int MEDIA_AUDIO = 1;
    public static final int MEDIA_VIDEO = 2;
    public static final int MEDIA_SCREEN = 3;

    final RTCVideo engine;
    final String roomId;
    IRTCRoomEventHandler handler;
    RTCRoomConfig config;
    String uid;
    String token;
    boolean joined;
    boolean audioPublished;
    boolean videoPublished;
    boolean screenPublished;
    /** Users whose camera video this member asked for with subscribeStream. */
    final Set<String> subscribed = new HashSet<>();
    private long nextMessageId = 1;

    RTCRoom(RTCVideo engine, String roomId) {
        this.engine = engine;
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRTCRoomEventHandler(IRTCRoomEventHandler handler) {
        this.handler = handler;
    }

    /** Returns 0 when the join started (the outcome comes in onRoomStateChanged), -1 on bad arguments. */
    public int joinRoom(String token, UserInfo userInfo, boolean userVisibility, RTCRoomConfig config) {
        if (joined || userInfo == null || userInfo.getUid() == null || userInfo.getUid().isEmpty()) {
            return -1;
        }
        this.uid = userInfo.getUid();
        this.config = config;
        this.token = token;
        if (token == null || token.isEmpty()) {
            LocalRtcServer.post(() -> {
                if (handler != null) handler.onRoomStateChanged(roomId, uid, RoomState.INVALID_TOKEN, "{}");
            });
            return 0;
        }
        joined = true;
        audioPublished = config != null && config.isAutoPublish;
        LocalRtcServer.join(this);
        return 0;
    }

    public void updateToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void leaveRoom() {
        if (!joined) return;
        joined = false;
        LocalRtcServer.leave(this, 0);
        audioPublished = false;
        videoPublished = false;
        screenPublished = false;
        subscribed.clear();
    }

    public void destroy() {
        leaveRoom();
        handler = null;
        engine.rooms.remove(this);
    }

    @Override
    public long sendRoomMessage(String message) {
        if (!joined) return -1;
        LocalRtcServer.sendMessage(this, message);
        return nextMessageId++;
    }

    public void publishStreamAudio(boolean publish) {
        if (audioPublished == publish) return;
        audioPublished = publish;
        if (joined) LocalRtcServer.publishChanged(this, MEDIA_AUDIO, publish);
    }

    public void publishStreamVideo(boolean publish) {
        if (videoPublished == publish) return;
        videoPublished = publish;
        if (joined) LocalRtcServer.publishChanged(this, MEDIA_VIDEO, publish);
    }

    public void publishScreen(boolean publish) {
        if (screenPublished == publish) return;
        screenPublished = publish;
        if (joined) LocalRtcServer.publishChanged(this, MEDIA_SCREEN, publish);
    }

    /** Asks for another user's camera video; its first frame arrives once that user publishes it. */
    public void subscribeStream(String userId) {
        if (subscribed.add(userId) && joined) LocalRtcServer.subscribed(this, userId);
    }

    public boolean isJoined() {
        return joined;
    }

    public String getUserId() {
        return uid;
    }

    public boolean isAudioPublished() {
        return audioPublished;
    }

    public boolean isVideoPublished() {
        return videoPublished;
    }

    public boolean isScreenPublished() {
        return screenPublished;
    }

    String streamId(boolean screen) {
        return roomId + ":" + uid + (screen ? ":screen" : "");
    }

    boolean receives(String publisherUid, boolean screen) {
        if (config == null) return subscribed.contains(publisherUid);
        boolean auto = screen ? config.isAutoSubscribeScreen : config.isAutoSubscribeVideo;
        return auto || subscribed.contains(publisherUid);
    }
}
