/*
 * Coroutine body that returns the room activity's chatClearMark as a Long and then increments the
 * mark.
 */
package app.room;

import com.dalralia.client.ui.RoomActivity;

public final class NextSequenceJob extends e5.h_2 implements k5.p_2 {
    
    public final RoomActivity roomActivity;

    @Override
    public final c5.e_2 a(Object value, c5.e_2 continuation) {
        return new NextSequenceJob(roomActivity, continuation);
    }
    
    @Override
    public final Object h(Object obj) {
        d5.a_2 suspended = d5.a_2.COROUTINE_SUSPENDED;
        o2.a_2.I0(obj);
        // This is a post-increment: a mark of 5 returns 5 and leaves the field at 6.
        return new Long(roomActivity.chatClearMark++);
    }

    @Override
    public final Object e(Object r, Object e) {
        // Builds a fresh instance for this call and runs its body immediately.
        return ((NextSequenceJob) a((t5.r) r, (c5.e_2) e)).h(y4.k_2.a);
    }
    
    public NextSequenceJob(RoomActivity activity, c5.e_2 continuation) {
        super(continuation);
        this.roomActivity = activity;
    }

}
