/*
 * Kind 0 tests whether a MeetingUser's uid equals the stored uid, the predicate RoomTask uses to
 * drop a leaving user. Other kinds return the stored uid prepended to a string: uid ab and line cd
 * give abcd.
 */
package app.room;

import com.dorvorix.qotfxj1.model.MeetingUser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class UidMatchFilter extends Lambda implements Function1 {
    public final int kind;
    public final String uid;

    public UidMatchFilter(String uid, int kind) {
        super(1);
        this.kind = kind;
        this.uid = uid;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                MeetingUser meetingUser = (MeetingUser) obj;
                return Boolean.valueOf(Intrinsics.areEqual(meetingUser.getUid(), this.uid));
            default:
                String line = (String) obj;
                return this.uid + line;
        }
    }
}
