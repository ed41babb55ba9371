package app.room;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.videomeet.app.R;

import g1.v1_2;

/**
 * Holds one grid cell's views. It also stores the uid and stream id currently attached, which the
 * adapter compares to skip re-attaching video.
 */
public final class VideoCellHolder extends v1_2 {

    /**
     * Null until first bind and again after the holder is recycled.
     */
    public String boundUid;
    public String boundStreamId;
    public final FrameLayout videoCell;
    public final TextView nameView;
    public final ImageView avatarView;
    public final ImageView micView;
    
    public VideoCellHolder(View listener) {
        super(listener);
        
        View findViewById = listener.findViewById(R.id.fl_video_cell);
        e5.b_2.E(findViewById, "findViewById(...)");
        videoCell = (FrameLayout) findViewById;
        findViewById = listener.findViewById(R.id.tv_name);
        e5.b_2.E(findViewById, "findViewById(...)");
        nameView = (TextView) findViewById;
        findViewById = listener.findViewById(R.id.iv_avatar);
        e5.b_2.E(findViewById, "findViewById(...)");
        avatarView = (ImageView) findViewById;
        findViewById = listener.findViewById(R.id.iv_mic);
        e5.b_2.E(findViewById, "findViewById(...)");
        micView = (ImageView) findViewById;
    }

}
