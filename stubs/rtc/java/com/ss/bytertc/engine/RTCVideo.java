// Stand-in for the RTC SDK's engine (com.ss.bytertc.engine, not on a registry): no media is
// captured or drawn; it keeps the device and render state the project sets, and the rooms it made.
// Several engines may live in one process, so a test can stand in a second user.
package com.ss.bytertc.engine;

import android.content.Context;
import android.content.Intent;

import com.ss.bytertc.engine.data.AudioRoute;
import com.ss.bytertc.engine.data.CameraId;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RTCVideo {
    /** Screen capture could not start: the consent result carried no projection data. */
    public static final int SCREEN_CAPTURE_NO_PERMISSION = -2;

    final Context context;
    final String appId;
    final IRTCVideoEventHandler handler;
    final List<RTCRoom> rooms = new ArrayList<>();
    boolean audioCapturing;
    boolean videoCapturing;
    boolean screenCapturing;
    boolean mirror;
    AudioRoute audioRoute = AudioRoute.AUDIO_ROUTE_EARPIECE;
    CameraId cameraId = CameraId.CAMERA_ID_FRONT;
    int width = 640;
    int height = 480;
    VideoCanvas localCanvas;
    final Map<String, VideoCanvas> remoteCanvases = new HashMap<>();

    private RTCVideo(Context context, String appId, IRTCVideoEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    /** Returns null when the app id is not one the service would take (letters, digits, '_' and '-'). */
    public static RTCVideo createRTCVideo(Context context, String appId, IRTCVideoEventHandler handler) {
        if (context == null || appId == null || !appId.matches("[A-Za-z0-9_-]+")) {
            return null;
        }
        return new RTCVideo(context, appId, handler);
    }

    /** Leaves and drops every room this engine made. */
    public void destroy() {
        for (RTCRoom room : new ArrayList<>(rooms)) {
            room.destroy();
        }
        stopScreenCapture();
        videoCapturing = false;
        audioCapturing = false;
    }

    public RTCRoom createRTCRoom(String roomId) {
        if (roomId == null || roomId.isEmpty()) return null;
        RTCRoom room = new RTCRoom(this, roomId);
        rooms.add(room);
        return room;
    }

    public void startAudioCapture() {
        audioCapturing = true;
    }

    public void setDefaultAudioRoute(AudioRoute route) {
        audioRoute = route;
    }

    public void startVideoCapture() {
        videoCapturing = true;
    }

    public void stopVideoCapture() {
        videoCapturing = false;
    }

    /** Returns -1 while the camera is not capturing. */
    public int switchCamera(CameraId cameraId) {
        if (!videoCapturing) return -1;
        this.cameraId = cameraId;
        return 0;
    }

    public void setLocalVideoMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /** null unbinds the local preview. */
    public void setLocalVideoCanvas(VideoCanvas canvas) {
        localCanvas = canvas;
    }

    /** null unbinds the stream. */
    public void setRemoteVideoCanvas(String streamId, VideoCanvas canvas) {
        if (canvas == null) remoteCanvases.remove(streamId);
        else remoteCanvases.put(streamId, canvas);
    }

    /** data is the screen-capture consent result; the outcome comes in onScreenCaptureStateChanged. */
    public void startScreenCapture(Intent data) {
        boolean ok = data != null && data.getExtras() != null;
        screenCapturing = ok;
        LocalRtcServer.post(() -> {
            if (handler != null) handler.onScreenCaptureStateChanged(ok, ok ? 0 : SCREEN_CAPTURE_NO_PERMISSION);
        });
    }

    public void stopScreenCapture() {
        screenCapturing = false;
    }

    /** The size this engine's camera sends; others in its rooms get onRemoteVideoSizeChanged. */
    public void setVideoEncoderConfig(int width, int height) {
        this.width = width;
        this.height = height;
        for (RTCRoom room : rooms) {
            if (room.joined && room.videoPublished) LocalRtcServer.sizeChanged(room);
        }
    }

    public boolean isAudioCapturing() {
        return audioCapturing;
    }

    public boolean isVideoCapturing() {
        return videoCapturing;
    }

    public boolean isScreenCapturing() {
        return screenCapturing;
    }

    public AudioRoute getAudioRoute() {
        return audioRoute;
    }

    public CameraId getCameraId() {
        return cameraId;
    }

    public VideoCanvas getLocalCanvas() {
        return localCanvas;
    }

    public VideoCanvas getRemoteCanvas(String streamId) {
        return remoteCanvases.get(streamId);
    }
}
