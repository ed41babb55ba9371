/*
 * Handles three click targets on the main activity, chosen by the action code. Action 0 opens the
 * join-room dialog. Action 1 opens the admin login dialog. Any other action switches server lines
 * on a double tap. Each dialog is shown only if no fragment with its tag already exists. State
 * lives outside this class: the tap counter and last-tap time are on the activity, and the active
 * line index and line list are static fields of UrlConfig. Every double tap moves the index
 * forward, and after the last line it wraps back to the default line.
 */
package app.room;

import android.view.View;
import android.widget.Toast;

import com.dalralia.client.ui.MainActivity;

import app.chat.AdminLoginDialog;
import app.chat.JoinRoomDialog;
import telrenix.IpEntry;
import telrenix.IpSwitched;
import telrenix.IpUnswitched;
import telrenix.UrlConfig;

import java.util.ArrayList;
import java.util.List;

public final class MainClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int action;

    private void showJoinRoomDialog(View view) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
            // Looking up the tag first keeps repeated taps from stacking several copies of the
            // dialog.
            if (activity.getSupportFragmentManager().findFragmentByTag("JoinRoomDialog") == null) {
                JoinRoomDialog dialog = new JoinRoomDialog();
                // The activity receives the dialog's result through its listener field.
                dialog.listener = activity;
                dialog.show(activity.getSupportFragmentManager(), "JoinRoomDialog");
            }
    }

    private void onAdminEntryClick(View view) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
            // The count goes from 0 to 1, which meets the threshold, so it resets to 0 and the
            // dialog check runs on every tap.
            if (++activity.adminTapCount >= 1) {
                activity.adminTapCount = 0;
                if (activity.getSupportFragmentManager().findFragmentByTag("AdminLoginDialog") == null) {
                    AdminLoginDialog dialog = new AdminLoginDialog();
                    // The dialog's callback wraps this activity.
                    dialog.roomController = new AdminLoginCallback(activity);
                    dialog.show(activity.getSupportFragmentManager(), "AdminLoginDialog");
                }
            }
    }

    private void onLineSwitchClick(View view) {
            MainActivity mainActivity = activity;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mainActivity, "this$0");
            long now = System.currentTimeMillis();
            long diff = now - mainActivity.lastSwitchClickTime;
            // A second tap within 400 ms switches to the next server line
            if (diff < 400) {
                // Resetting to 0 makes a third quick tap count as a fresh first tap, because now
                // minus 0 is far above 400.
                mainActivity.lastSwitchClickTime = 0L;
                
                String lineName;
                telrenix.IpSwitchResult switchResult = null;
                // With no lines configured, the index is left unchanged and the default line is
                // reported.
                if (UrlConfig.activeIps.isEmpty()) {
                    switchResult = IpUnswitched.INSTANCE;
                } else if (UrlConfig.activeIndex < UrlConfig.activeIps.size() - 1) {
                    ++UrlConfig.activeIndex;
                    lineName = "";
                    if (UrlConfig.activeIndex >= 0) {
                        // The displayed line name is the last dot-separated segment of the host;
                        // for example, host "a.b.c" gives "c".
                        String host = ((IpEntry) UrlConfig.activeIps.get(UrlConfig.activeIndex)).host;
                        String[] delim = {"."};
                        String text = "<this>";
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(host, text);
                        String delim1 = delim[0];
                        boolean hasDelimiter = delim1.length() != 0;
                        final List list;
                        if (hasDelimiter) {
                            list = kotlin.text.StringsKt.split(host, delim, false, 0);
                        } else {
                            list = kotlin.text.StringsKt.split(host, delim, false, 0);
                        }
                        // An empty split result yields null, and the line below turns that into an
                        // empty name.
                        lineName = (String)(list.isEmpty() ? null : list.get(list.size() - 1));
                        if (lineName == null) {
                            lineName = "";
                        }
                    }
                    switchResult = new IpSwitched(lineName);
                } else {
                    // An index of -1 stands for the default line.
                    UrlConfig.activeIndex = -1;
                    switchResult = IpUnswitched.INSTANCE;
                }
                
                String message;
                // The toast names the chosen line by its host tail, or reports that the default
                // line is in use.
                if (switchResult instanceof IpSwitched) {
                    String ipTail = ((IpSwitched) switchResult).ipTail;
                    message = "已切换到" + ipTail + "线路";
                } else if (switchResult instanceof IpUnswitched) {
                    message = "已切换至默认线路";
                } else {
                    // Any other result type ends the method without a toast.
                    return;
                }
                Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
            } else {
                // A single tap only records its time; a second tap less than 400 ms later performs
                // the switch.
                mainActivity.lastSwitchClickTime = now;
            }
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                showJoinRoomDialog(view);
                break;
            case 1:
                onAdminEntryClick(view);
                break;
            default:
                onLineSwitchClick(view);
        }
    }

    /**
     * The argument order is (activity, action).
     */
    public MainClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

}
