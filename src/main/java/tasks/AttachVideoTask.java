package tasks;

import com.dorvorix.qotfxj1.model.MeetingUser;

import app.room.VideoCellHolder;
import app.room.VideoGridAdapter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Posted by the grid's bind to attach the user's video to the cell after the bind has returned.
 * Kind 3 is the grid cell attach, the only kind posted.
 */
public final class AttachVideoTask implements Runnable {
    public final VideoCellHolder holder;
    public final MeetingUser user;
    public final VideoGridAdapter adapter;
    public final int kind;

    public AttachVideoTask(VideoCellHolder holder, MeetingUser user, VideoGridAdapter adapter, int kind) {
        this.holder = holder;
        this.user = user;
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A holder recycled or bound to someone else before this ran keeps its new user.
        if (Intrinsics.areEqual(holder.boundUid, user.getUid())) {
            adapter.videoSetup.invoke(holder.videoCell, user);
        }
    }
}
