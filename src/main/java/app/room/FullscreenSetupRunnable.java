/*
 * Attaches a meeting user's video to the room activity's fullscreen container when it is run,
 * usually after being posted. It first confirms that the activity's fullScreenUser still has the
 * same uid as the posted user. If the user is the local one, it sets up local video. Otherwise it
 * sets up remote video from the stream id in fit mode. Mode 0 also logs the container size and
 * render mode; other modes do the same work without logging. A missing fullScreenContainer raises
 * Kotlin's uninitialized-property exception.
 */
package app.room;

import android.util.Log;
import android.widget.FrameLayout;

import com.dorvorix.qotfxj1.model.MeetingUser;
import com.dalralia.client.ui.RoomActivity;
import com.ss.bytertc.engine.VideoCanvas;

import rtc.RtcManager;

import kotlin.jvm.internal.Intrinsics;

public final class FullscreenSetupRunnable implements Runnable {

    public final RoomActivity activity;
    /**
     * May be null; a remote user with no stream id gets no video setup.
     */
    public final String streamId;
    public final MeetingUser user;
    /**
     * 0 takes the logging path; any other value takes the quiet path with the same effect.
     */
    public final int mode;
    
    @Override
    public final void run() {
        RoomActivity roomActivity;
        switch (mode) {
            case 0: {
                roomActivity = activity;
                MeetingUser user = this.user;
                String remoteStreamId = this.streamId;
                Intrinsics.checkNotNullParameter(roomActivity, "this$0");
                Intrinsics.checkNotNullParameter(user, "$user");
                MeetingUser fullScreenUser = roomActivity.fullScreenUser;
                // Acts only while the activity's fullScreenUser still has the posted user's uid. A
                // stale post returns without touching the container.
                if (Intrinsics.areEqual(fullScreenUser != null ? fullScreenUser.getUid() : null, user.getUid())) {
                    FrameLayout containerForRTC = roomActivity.fullScreenContainer;
                    if (containerForRTC == null) {
                        // throwUninitializedPropertyAccessException always throws, so the throw
                        // null that follows is never reached.
                        Intrinsics.throwUninitializedPropertyAccessException("fullScreenContainer");
                        throw null;
                    }
                    // Width and height are read only for the debug log and are 0 if the container
                    // has not been laid out yet.
                    int containerWidth = containerForRTC.getWidth();
                    FrameLayout containerForRTC2 = roomActivity.fullScreenContainer;
                    if (containerForRTC2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fullScreenContainer");
                        throw null;
                    }
                    Log.d("RoomActivity", "setupFullscreenVideo: container=" + containerWidth + "x" + containerForRTC2.getHeight());
                    // The local user is recognised by comparing uids with the activity's localUid,
                    // not by the user's isLocal flag.
                    if (Intrinsics.areEqual(user.getUid(), roomActivity.localUid)) {
                        FrameLayout container = roomActivity.fullScreenContainer;
                        if (container != null) {
                            RtcManager.setupLocalVideo(container, false);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("fullScreenContainer");
                            throw null;
                        }
                    } else if (remoteStreamId != null) {
                        Log.d("RoomActivity", "setupFullscreenVideo: renderMode=FIT");
                        FrameLayout container = roomActivity.fullScreenContainer;
                        if (container != null) {
                            // RENDER_MODE_FIT scales the remote frame to fit inside the container.
                            RtcManager.setupRemoteVideo(remoteStreamId, container, VideoCanvas.RENDER_MODE_FIT);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("fullScreenContainer");
                            throw null;
                        }
                    }
                } else {
                    return;
                }
                break;
            }
            // Same steps as mode 0 without the two debug logs.
            default: {
                roomActivity = activity;
                MeetingUser user = this.user;
                String remoteStreamId = this.streamId;
                Intrinsics.checkNotNullParameter(roomActivity, "this$0");
                Intrinsics.checkNotNullParameter(user, "$user");
                MeetingUser fullScreenUser = roomActivity.fullScreenUser;
                // The same stale-post check as in mode 0: if fullscreen has moved to another user,
                // nothing is attached.
                if (Intrinsics.areEqual(fullScreenUser != null ? fullScreenUser.getUid() : null, user.getUid())) {
                    if (Intrinsics.areEqual(user.getUid(), roomActivity.localUid)) {
                        FrameLayout container = roomActivity.fullScreenContainer;
                        if (container != null) {
                            RtcManager.setupLocalVideo(container, false);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("fullScreenContainer");
                            throw null;
                        }
                    } else if (remoteStreamId != null) {
                        FrameLayout container = roomActivity.fullScreenContainer;
                        if (container != null) {
                            RtcManager.setupRemoteVideo(remoteStreamId, container, VideoCanvas.RENDER_MODE_FIT);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("fullScreenContainer");
                            throw null;
                        }
                    }
                } else {
                    return;
                }
            }
        }
    }
    
    /**
     * The argument order (activity, user, streamId, mode) differs from the order in which the
     * fields are declared.
     */
    public FullscreenSetupRunnable(RoomActivity activity, MeetingUser user, String streamId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.user = user;
        this.streamId = streamId;
    }

}
