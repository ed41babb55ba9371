// Stand-in for the RTC service behind the SDK (com.ss.bytertc.engine, not on a registry): keeps the
// rooms joined in this process and carries events between their members, posted to the main thread
// as the SDK's callbacks would arrive. It also does what the service does on its own: kick a user,
// dismiss a room, warn that a token is about to expire.
package com.ss.bytertc.engine;

import android.os.Handler;
import android.os.Looper;

import com.ss.bytertc.engine.type.RoomState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalRtcServer {
    private static final Map<String, List<RTCRoom>> rooms = new HashMap<>();

    private LocalRtcServer() {
    }

    static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    private static List<RTCRoom> members(String roomId) {
        List<RTCRoom> list = rooms.get(roomId);
        if (list == null) {
            list = new ArrayList<>();
            rooms.put(roomId, list);
        }
        return list;
    }

    static void join(RTCRoom room) {
        List<RTCRoom> list = members(room.roomId);
        // The same uid joining again pushes out its earlier stay.
        for (RTCRoom other : new ArrayList<>(list)) {
            if (other.uid.equals(room.uid)) end(other, RoomState.DUPLICATE_LOGIN);
        }
        List<RTCRoom> others = new ArrayList<>(list);
        list.add(room);
        post(() -> {
            if (room.handler != null) room.handler.onRoomStateChanged(room.roomId, room.uid, RoomState.JOINED, "{}");
        });
        UserInfo info = new UserInfo(room.uid, "");
        for (RTCRoom other : others) {
            post(() -> {
                if (other.handler != null) other.handler.onUserJoined(info, 0);
            });
            post(() -> {
                if (room.handler != null) room.handler.onUserJoined(new UserInfo(other.uid, ""), 0);
            });
            announce(other, room);
        }
        if (room.audioPublished) publishChanged(room, RTCRoom.MEDIA_AUDIO, true);
    }

    /** Tells receiver what publisher already sends. */
    private static void announce(RTCRoom publisher, RTCRoom receiver) {
        if (publisher.audioPublished) publishEvent(receiver, publisher.uid, RTCRoom.MEDIA_AUDIO, true);
        if (publisher.videoPublished) {
            publishEvent(receiver, publisher.uid, RTCRoom.MEDIA_VIDEO, true);
            firstFrame(publisher, receiver, false);
        }
        if (publisher.screenPublished) {
            publishEvent(receiver, publisher.uid, RTCRoom.MEDIA_SCREEN, true);
            firstFrame(publisher, receiver, true);
        }
    }

    static void leave(RTCRoom room, int reason) {
        List<RTCRoom> list = members(room.roomId);
        if (!list.remove(room)) return;
        for (RTCRoom other : list) {
            post(() -> {
                if (other.handler != null) other.handler.onUserLeave(room.uid, reason);
            });
        }
    }

    static void sendMessage(RTCRoom from, String message) {
        for (RTCRoom other : members(from.roomId)) {
            if (other == from) continue;
            post(() -> {
                if (other.handler != null) other.handler.onRoomMessageReceived(from.uid, message);
            });
        }
    }

    static void publishChanged(RTCRoom from, int mediaType, boolean publish) {
        for (RTCRoom other : members(from.roomId)) {
            if (other == from) continue;
            publishEvent(other, from.uid, mediaType, publish);
            if (publish && mediaType != RTCRoom.MEDIA_AUDIO) firstFrame(from, other, mediaType == RTCRoom.MEDIA_SCREEN);
        }
    }

    private static void publishEvent(RTCRoom receiver, String uid, int mediaType, boolean publish) {
        post(() -> {
            if (receiver.handler == null) return;
            if (publish) receiver.handler.onUserPublishStream(uid, mediaType);
            else receiver.handler.onUserUnpublishStream(uid, mediaType);
        });
    }

    static void subscribed(RTCRoom receiver, String publisherUid) {
        for (RTCRoom publisher : members(receiver.roomId)) {
            if (publisher.uid.equals(publisherUid) && publisher.videoPublished) firstFrame(publisher, receiver, false);
        }
    }

    /** A published video stream reaches a receiver that takes it: its first decoded frame. */
    private static void firstFrame(RTCRoom publisher, RTCRoom receiver, boolean screen) {
        if (!receiver.receives(publisher.uid, screen)) return;
        String streamId = publisher.streamId(screen);
        int width = screen ? 1080 : publisher.engine.width;
        int height = screen ? 1920 : publisher.engine.height;
        post(() -> {
            if (receiver.engine.handler != null) {
                receiver.engine.handler.onFirstRemoteVideoFrameDecoded(streamId, publisher.uid, width, height);
            }
        });
    }

    static void sizeChanged(RTCRoom publisher) {
        for (RTCRoom receiver : members(publisher.roomId)) {
            if (receiver == publisher || !receiver.receives(publisher.uid, false)) continue;
            String streamId = publisher.streamId(false);
            int width = publisher.engine.width;
            int height = publisher.engine.height;
            post(() -> {
                if (receiver.engine.handler != null) {
                    receiver.engine.handler.onRemoteVideoSizeChanged(streamId, publisher.uid, width, height);
                }
            });
        }
    }

    /** Ends one member's stay with a RoomState; the others see it leave. */
    private static void end(RTCRoom room, int state) {
        leave(room, 1);
        room.joined = false;
        post(() -> {
            if (room.handler != null) room.handler.onRoomStateChanged(room.roomId, room.uid, state, "{}");
        });
    }

    /** The service removes a user from a room (as the host's kick asks). */
    public static void kickUser(String roomId, String uid) {
        for (RTCRoom room : new ArrayList<>(members(roomId))) {
            if (room.uid.equals(uid)) end(room, RoomState.KICKED_OUT);
        }
    }

    /** The service closes a room: every member gets ROOM_DISMISSED. */
    public static void dismissRoom(String roomId) {
        for (RTCRoom room : new ArrayList<>(members(roomId))) {
            end(room, RoomState.ROOM_DISMISSED);
        }
    }

    /** The service warns a member that its token is about to expire. */
    public static void expireToken(String roomId, String uid) {
        for (RTCRoom room : members(roomId)) {
            if (room.uid.equals(uid)) {
                post(() -> {
                    if (room.handler != null) room.handler.onTokenWillExpire();
                });
            }
        }
    }

    /** The uids now in a room, in join order. */
    public static List<String> users(String roomId) {
        List<String> uids = new ArrayList<>();
        for (RTCRoom room : members(roomId)) uids.add(room.uid);
        return uids;
    }

    /** Forgets every room (between tests in one process). */
    public static void reset() {
        rooms.clear();
    }
}
