package app.room;

import com.dalralia.client.ui.RoomActivity;

/**
 * Holds only a final reference to the room activity.
 */
public final class ActivityHolder {
    public final RoomActivity activity;

    public ActivityHolder(RoomActivity roomActivity) {
        this.activity = roomActivity;
    }
}
