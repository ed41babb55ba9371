/*
 * Inflates layout/room.xml and looks up each control by id once, keeping them as public final
 * fields for the room screen. The private constructor leaves inflate() as the only way in. The
 * layout's root must be a FrameLayout or the cast fails. findViewById gives null for an id the
 * layout lacks, so a missing control appears as a null field, not an error here.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalralia.resources.R;

/**
 * The views of layout/room.xml.
 */
public final class RoomBinding {
    public final FrameLayout root;
    public final ViewPager2 vpVideo;
    public final TextView tvRoomId;
    public final ImageView ivLockIcon;
    public final TextView tvDuration;
    public final Button btnLockRoom;
    public final ImageView btnUsers;
    public final ImageView btnMic;
    public final TextView tvMicLabel;
    public final ImageView btnCamera;
    public final TextView tvCameraLabel;
    public final ImageView btnScreenShare;
    public final TextView tvScreenShareLabel;
    public final ImageView btnSwitchCamera;
    public final ImageView btnChat;
    public final TextView unreadBadge;
    public final ImageView btnHangup;
    public final View vTouchOverlay;
    public final CardView cvUserListPanel;
    public final RecyclerView rvUserList;

    /**
     * Each field is resolved once, so a re-inflated layout needs a new binding.
     */
    private RoomBinding(FrameLayout root) {
        this.root = root;
        vpVideo = root.findViewById(R.id.vp_video);
        tvRoomId = root.findViewById(R.id.tv_room_id);
        ivLockIcon = root.findViewById(R.id.iv_lock_icon);
        tvDuration = root.findViewById(R.id.tv_duration);
        btnLockRoom = root.findViewById(R.id.btn_lock_room);
        btnUsers = root.findViewById(R.id.btn_users);
        btnMic = root.findViewById(R.id.btn_mic);
        tvMicLabel = root.findViewById(R.id.tv_mic_label);
        btnCamera = root.findViewById(R.id.btn_camera);
        tvCameraLabel = root.findViewById(R.id.tv_camera_label);
        btnScreenShare = root.findViewById(R.id.btn_screen_share);
        tvScreenShareLabel = root.findViewById(R.id.tv_screen_share_label);
        btnSwitchCamera = root.findViewById(R.id.btn_switch_camera);
        btnChat = root.findViewById(R.id.btn_chat);
        // Named differently from its id, tv_unread_badge.
        unreadBadge = root.findViewById(R.id.tv_unread_badge);
        btnHangup = root.findViewById(R.id.btn_hangup);
        vTouchOverlay = root.findViewById(R.id.v_touch_overlay);
        cvUserListPanel = root.findViewById(R.id.cv_user_list_panel);
        rvUserList = root.findViewById(R.id.rv_user_list);
    }

    public static RoomBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the caller must attach root itself, and the root's own
        // layout attributes are not applied.
        return new RoomBinding((FrameLayout) inflater.inflate(R.layout.room, null, false));
    }
}
