/*
 * Holds the views of one video grid cell: the video container, name label, avatar, and mic icon,
 * each looked up once when the holder is built. The adapter uses boundUid and boundStreamId to
 * record which user and stream were last attached, so rebinding the same pair does not attach
 * video again.
 */
package app.room;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.videomeet.app.R;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class VideoCellHolder extends RecyclerView.ViewHolder {

    /**
     * Null means no user is attached; the adapter clears it when the holder is recycled.
     */
    public String boundUid;
    /**
     * Compared together with boundUid; a change in either one triggers a new video attach.
     */
    public String boundStreamId;
    public final FrameLayout videoCell;
    public final TextView nameView;
    public final ImageView avatarView;
    public final ImageView micView;
    
    public VideoCellHolder(View itemView) {
        super(itemView);
        
        View findViewById = itemView.findViewById(R.id.fl_video_cell);
        // Throws if the layout lacks this id, so a layout missing one of these views fails when
        // the holder is created.
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        videoCell = (FrameLayout) findViewById;
        findViewById = itemView.findViewById(R.id.tv_name);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        nameView = (TextView) findViewById;
        findViewById = itemView.findViewById(R.id.iv_avatar);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        avatarView = (ImageView) findViewById;
        findViewById = itemView.findViewById(R.id.iv_mic);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        micView = (ImageView) findViewById;
    }

}
