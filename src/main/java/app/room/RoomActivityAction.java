/*
 * Packages RoomActivity operations as Function0 objects, so one class stands in for several
 * callbacks, each fixed by the kind given at construction. invoke sends every kind but 2 through
 * performAction and returns Unit; kind 2 skips performAction and returns the current chatClearMark
 * boxed as a Long.
 */
package app.room;

import com.dalralia.client.ui.RoomActivity;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * One no-argument action per kind. 0 finishes the activity, 1 posts RoomActionRunnable to the UI
 * thread, 2 reads chatClearMark, 3 launches ClearChatCoroutine, and any other kind calls
 * restoreCurrentPage.
 */
public final class RoomActivityAction extends Lambda implements Function0 {
    public final int kind;
    public final RoomActivity activity;

    public RoomActivityAction(RoomActivity roomActivity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = roomActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                performAction();
                return unit;
            case 1:
                performAction();
                return unit;
            case 2:
                return Long.valueOf(this.activity.chatClearMark);
            case 3:
                performAction();
                return unit;
            default:
                performAction();
                return unit;
        }
    }

    /**
     * There is no case 2 here, so calling this directly with kind 2 falls to the default and
     * restores the current page.
     */
    public final void performAction() {
        int kind = this.kind;
        RoomActivity roomActivity = this.activity;
        switch (kind) {
            case 0:
                roomActivity.finish();
                return;
            case 1:
                // Posting through runOnUiThread lets kind 1 be invoked from any thread.
                roomActivity.runOnUiThread(new RoomActionRunnable(roomActivity, 1));
                return;
            case 3:
                String token = roomActivity.adminToken;
                if (token != null) {
                    String roomId = roomActivity.roomId;
                    // Kind 3 needs both an admin token and a non-empty room id, otherwise it does
                    // nothing and reports nothing; the clear runs on the IO dispatcher inside the
                    // activity's lifecycle scope, so it is cancelled once the activity is
                    // destroyed.
                    if (roomId.length() > 0) {
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(roomActivity), Dispatchers.getIO(), CoroutineStart.DEFAULT, new ClearChatCoroutine(token, roomId, roomActivity));
                    }
                }
                return;
            default:
                RoomActivity.restoreCurrentPage(roomActivity);
                return;
        }
    }
}
