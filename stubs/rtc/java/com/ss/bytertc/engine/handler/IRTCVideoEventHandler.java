// Stand-in for the RTC SDK's engine event handler (com.ss.bytertc.engine, not on a registry).
// The stand-in calls these on the main thread.
package com.ss.bytertc.engine.handler;

public abstract class IRTCVideoEventHandler {
    /** The first frame of another user's stream arrived (streamId is "room:uid" or "room:uid:screen"). */
    public void onFirstRemoteVideoFrameDecoded(String streamId, String userId, int width, int height) {
    }

    public void onRemoteVideoSizeChanged(String streamId, String userId, int width, int height) {
    }

    /** Local screen capture started (error 0) or could not start or stopped on an error. */
    public void onScreenCaptureStateChanged(boolean capturing, int error) {
    }
}
