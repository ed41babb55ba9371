/*
 * Implements the room's one-argument callbacks for users and chat messages, the behaviour picked
 * by the kind given at construction. invoke casts its argument to MeetingUser for kinds 0 to 2 and
 * hands it to handleUser, and to ChatMessage for higher kinds and hands it to handleChatMessage.
 * The chat paths work on the activity's chatBuffer, matching entries by timestamp and sender and
 * passing changes to the chat dialog when the activity holds one; the user paths ask to kick a
 * participant or move one into the fullscreen view.
 */
package app.room;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dorvorix.qotfxj1.model.ChatMessage;
import com.dorvorix.qotfxj1.model.MeetingUser;
import com.dalralia.client.ui.RoomActivity;
import com.conference.app.R;

import app.call.KickUserAction;
import app.chat.ChatDialog;
import databinding.RoomBinding;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RoomChatHandler extends Lambda<Object> implements UserCallback {
    public final int kind;
    public final RoomActivity activity;

    public RoomChatHandler(RoomActivity roomActivity, int kind) {
        super(1);
        this.kind = kind;
        this.activity = roomActivity;
    }

    public final void handleChatMessage(ChatMessage chatMessage) {
        switch (this.kind) {
            case 3:
                // Kind 3 upserts by timestamp and sender. With buffered timestamps 10, 20, 30 from
                // one sender, an incoming 20 from that sender stops the scan at index 1 and
                // replaces it; an incoming 40 runs the iterator out, sets index to -1 and is
                // appended.
                ArrayList messages = this.activity.chatBuffer;
                Iterator it = messages.iterator();
                int index = 0;
                while (true) {
                    if (it.hasNext()) {
                        ChatMessage existing = (ChatMessage) it.next();
                        if (existing.getTimestamp() == chatMessage.getTimestamp() && Intrinsics.areEqual(existing.getSender(), chatMessage.getSender())) {
                            break;
                        }
                        index++;
                    } else {
                        index = -1;
                        break;
                    }
                }
                if (index >= 0) {
                    messages.set(index, chatMessage);
                } else {
                    messages.add(chatMessage);
                    // The buffer holds at most 500 messages: the 501st append evicts index 0, and
                    // that message's local media file is deleted with it.
                    if (messages.size() > 500) {
                        ChatMessage oldest = (ChatMessage) messages.remove(0);
                        RoomActivity.deleteLocalMediaFile(oldest);
                    }
                }
                // Even an appended message reaches the dialog through updateMessage.
                ChatDialog chatDialog = this.activity.chatDialog;
                if (chatDialog != null) {
                    chatDialog.updateMessage(chatMessage);
                    return;
                }
                return;
            default:
                // Other kinds only refresh a message already in the buffer; an unknown one leaves
                // the buffer and the dialog untouched, and nothing is appended or evicted.
                ArrayList bufferedMessages = this.activity.chatBuffer;
                Iterator bufferIterator = bufferedMessages.iterator();
                int updateIndex = 0;
                while (true) {
                    if (bufferIterator.hasNext()) {
                        ChatMessage buffered = (ChatMessage) bufferIterator.next();
                        if (buffered.getTimestamp() == chatMessage.getTimestamp() && Intrinsics.areEqual(buffered.getSender(), chatMessage.getSender())) {
                            break;
                        }
                        updateIndex++;
                    } else {
                        updateIndex = -1;
                        break;
                    }
                }
                if (updateIndex >= 0) {
                    bufferedMessages.set(updateIndex, chatMessage);
                    ChatDialog openDialog = this.activity.chatDialog;
                    if (openDialog != null) {
                        openDialog.updateMessage(chatMessage);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                handleUser((MeetingUser) obj);
                return unit;
            case 1:
                handleUser((MeetingUser) obj);
                return unit;
            case 2:
                handleUser((MeetingUser) obj);
                return unit;
            case 3:
                handleChatMessage((ChatMessage) obj);
                return unit;
            default:
                handleChatMessage((ChatMessage) obj);
                return unit;
        }
    }

    /**
     * invoke calls this only for kinds 0 to 2, so its default branch serves kind 2.
     */
    public final void handleUser(MeetingUser meetingUser) {
        switch (this.kind) {
            case 0:
                RoomActivity roomActivity = this.activity;
                String message = roomActivity.getString(R.string.confirm_kick_user, meetingUser.getNickname());
                String buttonText = this.activity.getString(R.string.btn_kick);
                // Nothing is kicked here; KickUserAction built with kind 3 and this user is handed
                // to the confirm dialog as the action behind the kick button.
                this.activity.showConfirmDialog(R.drawable.ic_close_circle, R.color.badge_red, message, "", buttonText, R.color.badge_red, new KickUserAction(this.activity, 3, meetingUser));
                return;
            case 1:
                // Kind 1 accepts a user and ignores it.
                return;
            default:
                String uid = meetingUser.getUid();
                String streamId = meetingUser.getStreamId();
                boolean isScreenShare = meetingUser.isScreenShare();
                StringBuilder sb = new StringBuilder("showFullscreen: uid=");
                sb.append(uid);
                sb.append(" streamId=");
                sb.append(streamId);
                sb.append(" isScreen=");
                sb.append(isScreenShare);
                Log.d("RoomActivity", sb.toString());
                // fullScreenUser is what VideoSizeTask and RoomTask compare against when a
                // stream's frames arrive or its user leaves.
                this.activity.fullScreenUser = meetingUser;
                View view = this.activity.emptyView;
                // The placeholder is hidden before the center container is refilled.
                view.setVisibility(View.GONE);
                ViewGroup viewGroup = this.activity.fullScreenContainer;
                viewGroup.removeAllViews();
                // The fl_video_cell tag is cleared on the emptied container and, for a remote user
                // with a stream, on that user's grid cell, so neither view keeps its earlier tag;
                // the local user and users without a stream skip the grid lookup.
                viewGroup.setTag(R.id.fl_video_cell, null);
                if (!Intrinsics.areEqual(meetingUser.getUid(), this.activity.localUid) && streamId != null) {
                    VideoGridAdapter videoGridAdapter = this.activity.videoGridAdapter;
                    View gridCell = videoGridAdapter.findVideoCell(meetingUser.getUid());
                    if (gridCell != null) {
                        gridCell.setTag(R.id.fl_video_cell, null);
                    }
                }
                RoomBinding roomBinding = this.activity.binding;
                // Page 0 is selected first, and the setup is posted to vpVideo so
                // FullscreenSetupRunnable runs on a later pass of the main loop, after this page
                // switch rather than inside it.
                roomBinding.vpVideo.setCurrentItem(0);
                roomBinding.vpVideo.post(new FullscreenSetupRunnable(this.activity, meetingUser, streamId, 0));
                return;
        }
    }
}
