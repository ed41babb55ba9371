/*
 * Shows meeting users as a grid of video cells, diffed by DIFF_CALLBACK. Binding sizes each cell,
 * fills in the name, avatar, and mic icon, and records the cell's video container by uid in
 * videoCellsByUid so findVideoCell can find it. It posts an AttachVideoTask only when the holder's
 * user or stream has changed. Recycling removes the map entry, clears the holder's bound ids, and
 * passes the item at the holder's position to onUnbind. Taps go through an ActionClickListener,
 * which forwards only non-local users to onUserSelected.
 */
package app.room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvorix.qotfxj1.model.MeetingUser;
import com.videomeet.app.R;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import tasks.AttachVideoTask;

public final class VideoGridAdapter extends ListAdapter<MeetingUser, VideoCellHolder> {

    /**
     * One shared instance in mode 0 (compare by uid, then by whole object).
     */
    public static final MeetingUserDiffCallback DIFF_CALLBACK = new MeetingUserDiffCallback(0);
    public final Function2 videoSetup;
    public final Function1 onUnbind;
    public final Function1 onUserSelected;
    /**
     * Maps uid to the video container; a later bind for the same uid overwrites the earlier entry.
     */
    public final LinkedHashMap videoCellsByUid;
    
    @Override
    public final void onBindViewHolder(VideoCellHolder holder, int position) {
        VideoCellHolder holder2 = (VideoCellHolder) holder;
        MeetingUser user = getItem(position);
        View itemView = holder2.itemView;
        // Half the screen width; for example, 1080 px gives 540 px, and the height below becomes
        // 540 * 3 / 4 = 405.
        int ow = itemView.getContext().getResources().getDisplayMetrics().widthPixels / 2;
        int baseVal = ow;
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Cells are half the screen wide with a 4:3 aspect ratio
        layoutParams.height = baseVal * 3 / 4;
        itemView.setLayoutParams(layoutParams);
        
        Intrinsics.checkNotNull(user);
        // The local user is labelled with a fixed "me" text instead of a nickname.
        String nickname = user.isLocal() ? "我" : user.getNickname();
        holder2.nameView.setText(nickname);
        // The avatar hides while video is on.
        int avatarVisibility = user.isVideoOn() ? View.GONE : View.VISIBLE;
        holder2.avatarView.setVisibility(avatarVisibility);
        int micIcon = user.isAudioOn() ? R.drawable.ic_mic_on : R.drawable.ic_mic_off;
        holder2.micView.setImageResource(micIcon);
        
        Context context = itemView.getContext();
        // The mic tint is green when audio is on and red when it is off.
        int micColor = user.isAudioOn() ? ContextCompat.getColor(context, R.color.status_green) : ContextCompat.getColor(context, R.color.brand_red);
        holder2.micView.setColorFilter(micColor);
        
        this.videoCellsByUid.put(user.getUid(), holder2.videoCell);
        // Action 1 sends the tap to this adapter's onUserSelected, but only for non-local users.
        itemView.setOnClickListener(new ActionClickListener(user, 1, this));
        
        // Only re-attach the video view when the bound user or stream changed
        if (!Intrinsics.areEqual(holder2.boundUid, user.getUid()) || !Intrinsics.areEqual(holder2.boundStreamId, user.getStreamId())) {
            holder2.boundUid = user.getUid();
            holder2.boundStreamId = user.getStreamId();
            // The attach is posted to the cell's message queue and runs after this bind returns,
            // not during it.
            holder2.videoCell.post(new AttachVideoTask(holder2, user, this, 3));
        }
    }
    
    public final FrameLayout findVideoCell(String uid) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        // Returns null when no bound cell is registered for the uid.
        return (FrameLayout) videoCellsByUid.get(uid);
    }

    @Override
    public final VideoCellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_grid, parent, false);
        Intrinsics.checkNotNull(inflate);
        return new VideoCellHolder(inflate);
    }

    @Override
    public final void onViewRecycled(VideoCellHolder holder) {
        VideoCellHolder holder2 = (VideoCellHolder) holder;
        Intrinsics.checkNotNullParameter(holder2, "holder");

        String boundUid = holder2.boundUid;
        if (boundUid != null) {
            // The two-argument remove deletes the entry only if it still points at this holder's
            // cell, so a newer bind of the same uid in another holder is kept.
            this.videoCellsByUid.remove(boundUid, holder2.videoCell);
        }
        // Clearing both ids makes the next bind attach video again, even for the same user.
        holder2.boundStreamId = null;
        holder2.boundUid = null;
        
        // Adapter position of the holder, or NO_POSITION when it is no longer bound to this adapter
        int position = RecyclerView.NO_POSITION;
        RecyclerView.Adapter adapter = holder2.getBindingAdapter();
        if (adapter != null) {
            int idx = holder2.getBindingAdapterPosition();
            // A position reported for a different adapter is ignored.
            if (idx != RecyclerView.NO_POSITION && adapter == this) {
                position = idx;
            }
        }
        
        // The bounds check keeps getItem from failing after the list has shrunk.
        if (position != RecyclerView.NO_POSITION && position < getItemCount()) {
            Object item = getItem(position);
            Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
            onUnbind.invoke(item);
        }
    }

    /**
     * The callbacks are for video setup, unbinding, and user selection, in that order.
     */
    public VideoGridAdapter(VideoSetupCallback videoSetup, UserCallback unbindCallback, UserCallback selectCallback) {
        super(DIFF_CALLBACK);
        this.videoSetup = videoSetup;
        this.onUnbind = unbindCallback;
        this.onUserSelected = selectCallback;
        this.videoCellsByUid = new LinkedHashMap();
    }
}
