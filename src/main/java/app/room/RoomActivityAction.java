package app.room;

import com.dalralia.client.ui.RoomActivity;

/**
 * One no-argument action per kind. 0 finishes the activity, 1 posts RoomActionRunnable to the UI
 * thread, 2 reads lastUpdateTime, 3 launches ClearChatCoroutine, and any other kind calls
 * locationState.
 */
public final class RoomActivityAction extends l5.h_2 implements k5.a_2 {
    public final int kind;
    public final RoomActivity activity;

    public RoomActivityAction(RoomActivity roomActivity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = roomActivity;
    }

    @Override
    public final Object a() {
        y4.k_2 unit = y4.k_2.a;
        switch (this.kind) {
            case 0:
                performAction();
                return unit;
            case 1:
                performAction();
                return unit;
            case 2:
                // Kind 2 is the only kind with a result, and it never reaches performAction.
                return Long.valueOf(this.activity.lastUpdateTime);
            case 3:
                performAction();
                return unit;
            default:
                performAction();
                return unit;
        }
    }

    public final void performAction() {
        int kind = this.kind;
        RoomActivity roomActivity = this.activity;
        switch (kind) {
            case 0:
                roomActivity.finish();
                return;
            case 1:
                roomActivity.runOnUiThread(new RoomActionRunnable(roomActivity, 1));
                return;
            case 3:
                String token = roomActivity.token;
                if (token != null) {
                    String roomId = roomActivity.roomId;
                    // Clearing needs both a token and a non-empty room id. Otherwise nothing
                    // happens and no error is shown.
                    if (roomId.length() > 0) {
                        e5.b_2.s0(t5.u_2.I(roomActivity), t5.b0_2.b, new ClearChatCoroutine(token, roomId, roomActivity, null), 2);
                    }
                }
                return;
            default:
                RoomActivity.locationState(roomActivity);
                return;
        }
    }
}
