/*
 * Reacts to remote video events on RoomActivity: kind 0, logged as the first decoded remote frame,
 * and any other kind, logged as a size change. Both record positive sizes in videoSizes keyed by
 * stream id, the map RoomTask clears when the user leaves, and re-render the stream into the
 * fullscreen container when its user is shown there.
 */
package app.room;

import android.util.Log;
import android.widget.FrameLayout;

import com.dorvorix.qotfxj1.model.MeetingUser;
import com.dalralia.client.ui.RoomActivity;
import com.ss.bytertc.engine.VideoCanvas;

import rtc.ChatRoomHolder;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class VideoSizeTask implements Runnable {
    public final int kind;
    public final RoomActivity activity;
    public final int height;
    public final String streamId;
    public final String userId;
    public final int width;

    public VideoSizeTask(RoomActivity roomActivity, String streamId, String userId, int width, int height, int kind) {
        this.kind = kind;
        this.activity = roomActivity;
        this.streamId = streamId;
        this.userId = userId;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int height = this.height;
        int width = this.width;
        String userId = this.userId;
        String streamId = this.streamId;
        RoomActivity roomActivity = this.activity;
        switch (kind) {
            case 0:
                StringBuilder sb = new StringBuilder("handleFirstRemoteVideoFrameDecoded: streamId=");
                sb.append(streamId);
                sb.append(" userId=");
                sb.append(userId);
                sb.append(" ");
                sb.append(width);
                sb.append("x");
                sb.append(height);
                Log.d("RoomActivity", sb.toString());
                // A zero or negative dimension is not stored, so the map keeps whatever size it
                // already had for the stream.
                if (width > 0 && height > 0) {
                    roomActivity.videoSizes.put(streamId, new Pair(width, height));
                }
                MeetingUser meetingUser = roomActivity.fullScreenUser;
                // Kind 0 matches the fullscreen user by uid alone and renders with fit mode there;
                // otherwise it renders into the user's grid cell with hidden mode, and does
                // nothing when findVideoCell finds no cell.
                if (Intrinsics.areEqual(meetingUser != null ? meetingUser.getUid() : null, userId)) {
                    FrameLayout container = roomActivity.fullScreenContainer;
                    ChatRoomHolder.renderStream(streamId, container, VideoCanvas.RENDER_MODE_FIT);
                    return;
                }
                VideoGridAdapter videoGridAdapter = roomActivity.videoGridAdapter;
                FrameLayout gridCell = videoGridAdapter.findVideoCell(userId);
                if (gridCell != null) {
                    ChatRoomHolder.renderStream(streamId, gridCell, VideoCanvas.RENDER_MODE_HIDDEN);
                    return;
                }
                return;
            default:
                if (width > 0 && height > 0) {
                    roomActivity.videoSizes.put(streamId, new Pair(width, height));
                }
                MeetingUser shownUser = roomActivity.fullScreenUser;
                // Size changes re-render only the fullscreen view, and only when uid and stream id
                // both match and both dimensions are positive; grid cells are left as they are.
                if (shownUser != null && Intrinsics.areEqual(shownUser.getUid(), userId) && Intrinsics.areEqual(shownUser.getStreamId(), streamId) && width > 0 && height > 0) {
                    Log.d("RoomActivity", "handleRemoteVideoSizeChanged: " + width + "x" + height + " -> FIT");
                    FrameLayout fullscreenContainer = roomActivity.fullScreenContainer;
                    ChatRoomHolder.renderStream(streamId, fullscreenContainer, VideoCanvas.RENDER_MODE_FIT);
                    return;
                }
                return;
        }
    }
}
