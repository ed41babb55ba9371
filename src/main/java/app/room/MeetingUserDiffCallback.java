package app.room;

import com.dorvorix.qotfxj1.model.MeetingUser;

/**
 * Diff rules for the user grid: equal uids mark the same item, and full MeetingUser equality marks
 * unchanged content. Both modes behave identically.
 */
public final class MeetingUserDiffCallback extends t5.u_2 {

    public final int mode;
    
        public final boolean areUsersEqual(MeetingUser oldUser, MeetingUser newUser) {
            switch (mode) {
                case 0:
                    return e5.b_2.p(oldUser, newUser);
                default:
                    return e5.b_2.p(oldUser, newUser);
            }
        }
        

        public final boolean haveSameUid(MeetingUser oldUser, MeetingUser newUser) {
            switch (mode) {
                case 0:
                    return e5.b_2.p(oldUser.getUid(), newUser.getUid());
                default:
                    return e5.b_2.p(oldUser.getUid(), newUser.getUid());
            }
        }
        
        @Override
    public final boolean j(Object oldItem, Object newItem) {
        switch (mode) {
            case 0:
                return areUsersEqual((MeetingUser) oldItem, (MeetingUser) newItem);
            default:
                return areUsersEqual((MeetingUser) oldItem, (MeetingUser) newItem);
        }
    }

    @Override
    public final boolean k(Object oldItem, Object newItem) {
        switch (mode) {
            case 0:
                return haveSameUid((MeetingUser) oldItem, (MeetingUser) newItem);
            default:
                return haveSameUid((MeetingUser) oldItem, (MeetingUser) newItem);
        }
    }

    public MeetingUserDiffCallback(int mode) {
        super();
        this.mode = mode;
    }

}
