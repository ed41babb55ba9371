/*
 * Applies room events to RoomActivity state, one event per instance chosen by kind, with the
 * argument carrying a user id or a message. Kind 0 removes a leaving user, kind 1 handles an
 * incoming message, and any other kind adds a joining user. They share the activity's participants
 * list, which both user paths resubmit to the grid and user-list adapters after a change, and the
 * chat state: chatBuffer, the chat dialog, unreadCount and the badge. Its paths update views and
 * adapters, so it has to run on the main thread.
 */
package app.room;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.voicecall.app.MainApplication;
import com.dorvorix.qotfxj1.model.ChatMessage;
import com.dorvorix.qotfxj1.model.MeetingUser;
import com.dalralia.client.ui.RoomActivity;
import com.conference.app.R;

import rtc.ChatRoomHolder;
import app.chat.ChatDialog;
import app.chat.DeleteFilesCoroutine;
import databinding.RoomBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.fragment.app.DialogFragment;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class RoomTask implements Runnable {
    public final int kind;
    public final RoomActivity activity;
    public final String argument;

    public RoomTask(RoomActivity roomActivity, String argument, int kind) {
        this.kind = kind;
        this.activity = roomActivity;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String argument = this.argument;
        RoomActivity roomActivity = this.activity;
        switch (kind) {
            case 0: {
                ArrayList participants = roomActivity.participants;
                // The leaving user's stream id is read before the entry is removed, since it keys
                // the videoSizes entry dropped further down; if the uid is not listed, streamId
                // stays null and nothing is dropped there.
                Iterator it = participants.iterator();
                Object found = null;
                while (it.hasNext()) {
                    Object next = it.next();
                    if (Intrinsics.areEqual(((MeetingUser) next).getUid(), argument)) {
                        found = next;
                        break;
                    }
                }
                MeetingUser meetingUser = (MeetingUser) found;
                String streamId = meetingUser != null ? meetingUser.getStreamId() : null;
                UidMatchFilter filter = new UidMatchFilter(argument, 0);
                // Compact the list in place, dropping every entry of the leaving user
                int lastIndex = participants.size() - 1;
                // Two cursors walk the list: position visits each element and kept marks the next
                // slot for a survivor. For [A, B, A, C] with A leaving, B and C move to slots 0
                // and 1, giving [B, C, A, C] with kept at 2; an empty list skips the loop.
                int kept = 0;
                if (lastIndex >= 0) {
                    int position = 0;
                    while (true) {
                        Object element = participants.get(position);
                        if (!((Boolean) filter.invoke(element)).booleanValue()) {
                            if (kept != position) {
                                participants.set(kept, element);
                            }
                            kept++;
                        }
                        if (position == lastIndex) {
                            break;
                        }
                        position++;
                    }
                }
                // The tail from kept onward is removed from the end backwards, stopping once index
                // kept is gone; in the example indexes 3 then 2 go, leaving [B, C]. When nothing
                // matched, kept equals the size and this is skipped.
                if (kept < participants.size()) {
                    while (true) {
                        int last = participants.size() - 1;
                        participants.remove(last);
                        if (last == kept) {
                            break;
                        }
                    }
                }
                VideoGridAdapter videoGridAdapter = roomActivity.videoGridAdapter;
                // Each adapter is given its own toList result rather than the live list this task
                // keeps mutating.
                videoGridAdapter.submitList(CollectionsKt.toList(participants));
                roomActivity.userListAdapter.submitList(CollectionsKt.toList(participants));
                if (streamId != null) {
                    roomActivity.videoSizes.remove(streamId);
                }
                MeetingUser shownUser = roomActivity.fullScreenUser;
                // If the leaving user was in fullscreen, the view falls back to the empty
                // placeholder, the container is reset and the pager returns to page 1.
                if (Intrinsics.areEqual(shownUser != null ? shownUser.getUid() : null, argument)) {
                    roomActivity.fullScreenUser = null;
                    View view = roomActivity.emptyView;
                    view.setVisibility(View.VISIBLE);
                    ChatRoomHolder.resetContainer(roomActivity.fullScreenContainer);
                    RoomBinding roomBinding = roomActivity.binding;
                    roomBinding.vpVideo.setCurrentItem(1);
                    return;
                }
                return;
            }
            case 1: {
                // A body that is not valid JSON keeps the type text, and one whose type value
                // matches neither check below also reaches neither branch; both end in the
                // chat-message path.
                String type = "text";
                try {
                    type = new JSONObject(argument).optString("type");
                } catch (JSONException unused) {
                }
                if (Intrinsics.areEqual(type, "user_info")) {
                    try {
                        JSONObject json = new JSONObject(argument);
                        String userId = json.optString("userId");
                        String nickname = json.optString("nickname");
                        // A nickname update needs both userId and nickname non-empty; otherwise,
                        // or on a JSON error, the message is dropped silently.
                        if (userId.length() > 0) {
                            if (nickname.length() > 0) {
                                roomActivity.updateUserNickname(userId, nickname);
                                return;
                            }
                            return;
                        }
                        return;
                    } catch (JSONException unused) {
                        return;
                    }
                }
                if (Intrinsics.areEqual(type, "chat_clear")) {
                    Log.i("RoomActivity", "chat cleared by host");
                    // chatClearMark is bumped on every host clear. RoomActivityAction kind 2
                    // reads it.
                    roomActivity.chatClearMark++;
                    ArrayList chatBuffer = roomActivity.chatBuffer;
                    ArrayList failedMessages = new ArrayList();
                    // Only the user's own messages that failed to send have their local media
                    // deleted before the buffer is emptied; every other entry is just discarded.
                    for (Object element : chatBuffer) {
                        ChatMessage chatMessage = (ChatMessage) element;
                        if (chatMessage.isMe() && chatMessage.getStatus() == ChatMessage.MessageStatus.FAILED) {
                            failedMessages.add(element);
                        }
                    }
                    Iterator failedIterator = failedMessages.iterator();
                    while (failedIterator.hasNext()) {
                        RoomActivity.deleteLocalMediaFile((ChatMessage) failedIterator.next());
                    }
                    chatBuffer.clear();
                    ChatDialog chatDialog = roomActivity.chatDialog;
                    if (chatDialog != null) {
                        ArrayList dialogMessages = chatDialog.messages;
                        ArrayList failedDialogMessages = new ArrayList();
                        Iterator dialogIterator = dialogMessages.iterator();
                        while (dialogIterator.hasNext()) {
                            Object element = dialogIterator.next();
                            ChatMessage chatMessage = (ChatMessage) element;
                            if (chatMessage.isMe() && chatMessage.getStatus() == ChatMessage.MessageStatus.FAILED) {
                                failedDialogMessages.add(element);
                            }
                        }
                        // The dialog keeps its own message list, so its own failed messages are
                        // collected again; their files, where toLocalFile finds one, are deleted
                        // by DeleteFilesCoroutine on the IO dispatcher in MainApplication's scope
                        // rather than the activity's.
                        if (!failedDialogMessages.isEmpty()) {
                            ArrayList localFiles = new ArrayList();
                            Iterator messageIterator = failedDialogMessages.iterator();
                            while (messageIterator.hasNext()) {
                                File localFile = ChatDialog.toLocalFile((ChatMessage) messageIterator.next());
                                if (localFile != null) {
                                    localFiles.add(localFile);
                                }
                            }
                            if (!localFiles.isEmpty()) {
                                MainApplication mainApplication = MainApplication.instance;
                                CoroutineDispatcher dispatcher = Dispatchers.getIO();
                                BuildersKt.launch(mainApplication.scope, dispatcher, CoroutineStart.DEFAULT, new DeleteFilesCoroutine(localFiles, null));
                            }
                        }
                        dialogMessages.clear();
                        chatDialog.messageAdapter.submitList(dialogMessages);
                    }
                    // A clear resets the unread count to 0 and hides the badge.
                    roomActivity.unreadCount = 0;
                    RoomBinding roomBinding = roomActivity.binding;
                    roomBinding.unreadBadge.setVisibility(View.GONE);
                    Toast.makeText(roomActivity, R.string.chat_cleared_by_host, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Anything else is parsed as a chat message; when fromRtsJson returns null the
                // message is ignored and the unread count does not change.
                ChatMessage message = ChatMessage.Companion.fromRtsJson(argument);
                if (message != null) {
                    roomActivity.chatBuffer.add(message);
                    // The same 500-message cap as in RoomChatHandler applies: the oldest buffered
                    // message is evicted and its local media deleted.
                    if (roomActivity.chatBuffer.size() > 500) {
                        RoomActivity.deleteLocalMediaFile((ChatMessage) roomActivity.chatBuffer.remove(0));
                    }
                    ChatDialog chatDialog = roomActivity.chatDialog;
                    if (chatDialog != null) {
                        // The dialog receives the message whether or not it is currently showing.
                        chatDialog.addMessage(message, false);
                    }
                    DialogFragment dialogFragment = roomActivity.chatDialog;
                    Dialog dialog;
                    boolean isShowing = dialogFragment != null && (dialog = dialogFragment.getDialog()) != null && dialog.isShowing();
                    // Count unread messages only while the chat dialog is hidden
                    if (!isShowing) {
                        int unread = roomActivity.unreadCount + 1;
                        roomActivity.unreadCount = unread;
                        RoomBinding roomBinding = roomActivity.binding;
                        // The badge text caps at 99+: going from 99 to 100 unread shows 99+ while
                        // unreadCount keeps the exact count.
                        roomBinding.unreadBadge.setText(unread > 99 ? "99+" : String.valueOf(unread));
                        roomBinding.unreadBadge.setVisibility(roomActivity.unreadCount > 0 ? View.VISIBLE : View.GONE);
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                // A joining user enters as a MeetingUser built from the uid in the argument; the
                // list and adapters change only if no entry has that uid yet.
                MeetingUser newUser = new MeetingUser(argument, argument, false, false, true, null, false);
                ArrayList participants = roomActivity.participants;
                boolean isNew = true;
                // participants is an ArrayList, so only an empty list skips the uid scan and
                // leaves isNew true.
                if (!(participants instanceof Collection) || !((Collection) participants).isEmpty()) {
                    Iterator it = participants.iterator();
                    while (it.hasNext()) {
                        if (Intrinsics.areEqual(((MeetingUser) it.next()).getUid(), argument)) {
                            isNew = false;
                            break;
                        }
                    }
                }
                if (isNew) {
                    participants.add(newUser);
                    VideoGridAdapter videoGridAdapter = roomActivity.videoGridAdapter;
                    videoGridAdapter.submitList(CollectionsKt.toList(participants));
                    roomActivity.userListAdapter.submitList(CollectionsKt.toList(participants));
                }
                // addUserView and bindLocal run for every join, including a uid already in the
                // list.
                ChatRoomHolder.addUserView(argument);
                ChatRoomHolder.bindLocal(roomActivity.localUid, roomActivity.localNickname);
                return;
            }
        }
    }
}
