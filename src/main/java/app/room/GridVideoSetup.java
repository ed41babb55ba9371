package app.room;

import android.widget.FrameLayout;

import com.dalralia.client.ui.RoomActivity;
import com.dorvorix.qotfxj1.model.MeetingUser;
import com.ss.bytertc.engine.VideoCanvas;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import rtc.ChatRoomHolder;

/**
 * The grid's VideoSetupCallback: it attaches a bound cell's video, the local camera while it is
 * on, a remote user's stream once it has one.
 */
public final class GridVideoSetup implements VideoSetupCallback {
    public final RoomActivity activity;

    public GridVideoSetup(RoomActivity roomActivity) {
        this.activity = roomActivity;
    }

    @Override
    public final Object invoke(Object cell, Object user) {
        FrameLayout container = (FrameLayout) cell;
        MeetingUser meetingUser = (MeetingUser) user;
        if (Intrinsics.areEqual(meetingUser.getUid(), activity.localUid)) {
            if (meetingUser.isVideoOn()) {
                ChatRoomHolder.setVideoCellActive(container, true);
            }
        } else if (meetingUser.getStreamId() != null) {
            ChatRoomHolder.renderStream(meetingUser.getStreamId(), container, VideoCanvas.RENDER_MODE_HIDDEN);
        }
        return Unit.INSTANCE;
    }
}
