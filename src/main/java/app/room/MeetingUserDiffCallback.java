/*
 * Compares MeetingUser items for DiffUtil. Two entries are treated as the same item when their
 * uids are equal, and as having the same contents when the whole objects are equal. The mode field
 * is stored, but every branch currently does the same comparison.
 */
package app.room;

import androidx.recyclerview.widget.DiffUtil;

import com.dorvorix.qotfxj1.model.MeetingUser;

import kotlin.jvm.internal.Intrinsics;

public final class MeetingUserDiffCallback extends DiffUtil.ItemCallback {

    public final int mode;
    
        /**
         * Uses null-safe equals, so the result depends on MeetingUser's own equals.
         */
        public final boolean areUsersEqual(MeetingUser oldUser, MeetingUser newUser) {
            switch (mode) {
                case 0:
                    return Intrinsics.areEqual(oldUser, newUser);
                default:
                    return Intrinsics.areEqual(oldUser, newUser);
            }
        }
        

        /**
         * Uids are compared null-safely, so two users that both have null uids count as the same
         * item.
         */
        public final boolean haveSameUid(MeetingUser oldUser, MeetingUser newUser) {
            switch (mode) {
                case 0:
                    return Intrinsics.areEqual(oldUser.getUid(), newUser.getUid());
                default:
                    return Intrinsics.areEqual(oldUser.getUid(), newUser.getUid());
            }
        }
        
        @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        switch (mode) {
            case 0:
                return areUsersEqual((MeetingUser) oldItem, (MeetingUser) newItem);
            default:
                return areUsersEqual((MeetingUser) oldItem, (MeetingUser) newItem);
        }
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        switch (mode) {
            case 0:
                return haveSameUid((MeetingUser) oldItem, (MeetingUser) newItem);
            default:
                return haveSameUid((MeetingUser) oldItem, (MeetingUser) newItem);
        }
    }

    /**
     * The adapter creates this with mode 0.
     */
    public MeetingUserDiffCallback(int mode) {
        super();
        this.mode = mode;
    }

}
