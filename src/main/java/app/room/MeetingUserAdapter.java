package app.room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvorix.qotfxj1.model.MeetingUser;
import com.videomeet.app.R;

import g1.l0_2;
import g1.u0_2;
import g1.v1_2;

import java.util.LinkedHashMap;

import tasks.InitTask;

/**
 * Grid of meeting users. It keeps a uid-to-video-container map so video can be attached to a
 * user's cell by uid. Entries are added on bind and removed on recycle.
 */
public final class MeetingUserAdapter extends l0_2 {

    public static final MeetingUserDiffCallback DIFF_CALLBACK = new MeetingUserDiffCallback(0);
    public final k5.p_2 scope;
    public final k5.l_2 onUnbind;
    public final k5.l_2 onUserSelected;
    public final LinkedHashMap videoCellsByUid;
    
    @Override
    public final void d(v1_2 holder, int position) {
        VideoCellHolder holder2 = (VideoCellHolder) holder;
        MeetingUser user = (MeetingUser) d.f.get(position);
        View itemView = holder2.a;
        // For example, a 1080 px wide screen gives 540 px wide cells that are 405 px tall.
        int ow = itemView.getContext().getResources().getDisplayMetrics().widthPixels / 2;
        int baseVal = ow;
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Cells are half the screen wide with a 4:3 aspect ratio
        layoutParams.height = baseVal * 3 / 4;
        itemView.setLayoutParams(layoutParams);
        
        e5.b_2.C(user);
        String nickname = user.isLocal() ? "我" : user.getNickname();
        holder2.nameView.setText(nickname);
        // 8 is View.GONE and 0 is View.VISIBLE, so the avatar hides while video is on.
        int avatarVisibility = user.isVideoOn() ? 8 : 0;
        holder2.avatarView.setVisibility(avatarVisibility);
        int micIcon = user.isAudioOn() ? R.drawable.ic_mic_on : R.drawable.ic_mic_off;
        holder2.micView.setImageResource(micIcon);
        
        Context context = itemView.getContext();
        int micColor = user.isAudioOn() ? b0.b_2.a(context, R.color.status_green) : b0.b_2.a(context, R.color.brand_red);
        holder2.micView.setColorFilter(micColor);
        
        // Overwrites any earlier entry for this uid, so the map holds the most recently bound
        // container.
        this.videoCellsByUid.put(user.getUid(), holder2.videoCell);
        itemView.setOnClickListener(new ActionClickListener(user, 1, this));
        
        // Only re-attach the video view when the bound user or stream changed
        if (!e5.b_2.p(holder2.boundUid, user.getUid()) || !e5.b_2.p(holder2.boundStreamId, user.getStreamId())) {
            holder2.boundUid = user.getUid();
            holder2.boundStreamId = user.getStreamId();
            // Posted rather than run inline, so video setup happens after this bind returns.
            holder2.videoCell.post(new InitTask(holder2, user, this, 3));
        }
    }
    
    /**
     * Returns null for a uid with no currently bound cell.
     */
    public final FrameLayout findVideoCell(String uid) {
        e5.b_2.F(uid, "uid");
        return (FrameLayout) videoCellsByUid.get(uid);
    }

    @Override
    public final v1_2 e(RecyclerView parent, int viewType) {
        e5.b_2.F(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_grid, parent, false);
        e5.b_2.C(inflate);
        return new VideoCellHolder(inflate);
    }

    /**
     * On recycle, drops the uid mapping and clears the bound ids so the next bind re-attaches
     * video. It then reports the user at this position to onUnbind.
     */
    @Override
    public final void f(v1_2 holder) {
        VideoCellHolder holder2 = (VideoCellHolder) holder;
        e5.b_2.F(holder2, "holder");

        String boundUid = holder2.boundUid;
        if (boundUid != null) {
            this.videoCellsByUid.remove(boundUid);
        }
        holder2.boundStreamId = null;
        holder2.boundUid = null;
        
        // Adapter position of the holder, or -1 when it is no longer bound to this adapter
        int position = -1;
        if (holder2.s != null) {
            RecyclerView r = holder2.r;
            if (r != null) {
                u0_2 adapter = r.getAdapter();
                if (adapter != null) {
                    int idx = holder2.r.J(holder2);
                    // The position counts only if the holder still belongs to this adapter.
                    if (idx != -1 && holder2.s == adapter) {
                        position = idx;
                    }
                }
            }
        }
        
        // Skips stale positions beyond the current list size.
        if (position != -1 && position < a()) {
            Object item = d.f.get(position);
            e5.b_2.E(item, "getItem(...)");
            onUnbind.d(item);
        }
    }

    public MeetingUserAdapter(VideoSetupCallback scope, UserCallback unbindCallback, UserCallback selectCallback) {
        super(DIFF_CALLBACK);
        this.scope = scope;
        this.onUnbind = unbindCallback;
        this.onUserSelected = selectCallback;
        this.videoCellsByUid = new LinkedHashMap();
    }
}
