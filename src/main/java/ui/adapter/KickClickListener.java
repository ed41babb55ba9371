/*
 * Click handler for one user row's kick button. If canKick was true when it was built, it passes
 * its user to the adapter's kickListener, which is read at click time, and it does nothing when
 * that listener is null.
 */
package ui.adapter;

import android.view.View;

import com.dorvorix.qotfxj1.model.MeetingUser;

import kotlin.jvm.functions.Function1;

public final class KickClickListener implements View.OnClickListener {
    public final boolean canKick;
    public final MeetingUserAdapter adapter;
    public final MeetingUser user;
    @Override public void onClick(View v) {
        if (canKick) {
            Function1 listener = adapter.kickListener;
            if (listener != null) {
                listener.invoke(user);
            }
        }
    }
    public KickClickListener(boolean canKick, MeetingUserAdapter adapter, MeetingUser user) {
        this.canKick = canKick;
        this.adapter = adapter;
        this.user = user;
    }
}
