// Stand-in for the RTC service behind the SDK (com.ss.bytertc.engine, not on a registry): keeps the
// rooms joined in this process and carries events between their members, posted to the main thread
// as the SDK's callbacks would arrive. It also does what the service does on its own: kick a user,
// dismiss a room, warn that a token is about to expire. A kick or a closed room that the backend
// stand-in accepts reaches it through link(): the backend stand-in passes them on, as the real
// backend has the RTC service do.
package com.ss.bytertc.engine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ss.bytertc.engine.type.RoomState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalRtcServer {
    private static final Map<String, List<RTCRoom>> rooms = new HashMap<>();
    /** Takes the backend stand-in's kicks and dismissals; opened on the first join. */
    private static ServerSocket listener;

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
        link();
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

    /**
     * Opens the listener on 127.0.0.1 (a free port) once, and tells the backend stand-in at the
     * setting backend.url its address, again on each join, so that a restarted backend knows it
     * too. The backend sends one line a connection, "kick ROOM UID" or "dismiss ROOM",
     * and reads "ok" once the event is posted.
     */
    private static void link() {
        String backend = System.getProperty("backend.url");
        if (backend == null) return;
        try {
            if (listener == null) {
                listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                Thread thread = new Thread(LocalRtcServer::listen, "rtc-standin-link");
                thread.setDaemon(true);
                thread.start();
            }
            URL url = new URL(backend.replaceAll("/+$", "") + "/rtc/listeners");
            HttpURLConnection post = (HttpURLConnection) url.openConnection();
            post.setConnectTimeout(1000);
            post.setReadTimeout(1000);
            post.setRequestMethod("POST");
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "application/json");
            String body = "{\"address\":\"127.0.0.1:" + listener.getLocalPort() + "\"}";
            try (OutputStream out = post.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            post.getResponseCode();
            post.disconnect();
        } catch (IOException e) {
            Log.w("LocalRtcServer", "backend stand-in not reached: " + e);
        }
    }

    private static void listen() {
        ServerSocket server = listener;
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(2000);
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                String[] words = line == null ? new String[0] : line.split(" ");
                if (words.length == 3 && words[0].equals("kick")) post(() -> kickUser(words[1], words[2]));
                else if (words.length == 2 && words[0].equals("dismiss")) post(() -> dismissRoom(words[1]));
                socket.getOutputStream().write("ok\n".getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                Log.w("LocalRtcServer", "backend stand-in link: " + e);
            }
        }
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
