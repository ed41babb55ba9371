/*
 * Turns clicks on the chat dialog's buttons into calls on ChatDialog, using the actionId fixed
 * when the listener was built. To send, it reads the input box through the dialog's binding. It
 * builds a ChatMessage from ChatRoomHolder.localUserId, serialises it with toRtsJson and passes it
 * to the shared static ChatRoomHolder.rtsRoom. It then adds the message to the dialog's list and
 * empties the input. The clear branch only asks for confirmation; ConfirmClearClickListener runs
 * the actual clearing.
 */
package app.chat;

import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import binding.ChatBinding;
import com.dorvorix.qotfxj1.model.ChatMessage;
import com.room.app.R;
import com.ss.bytertc.engine.RTSRoom;
import rtc.ChatRoomHolder;


/**
 * One listener serves several chat buttons, chosen by actionId: 0 calls dismiss(), 1 sends the typed
 * text, 2 opens the image picker, and any other id asks for confirmation before clearing the chat.
 */
public final class ChatActionClickListener implements View.OnClickListener {
    public final int actionId;
    public final ChatDialog chatDialog;

    public ChatActionClickListener(ChatDialog chatDialog, int actionId) {
        this.actionId = actionId;
        this.chatDialog = chatDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        EditText editText;
        Editable text;
        switch (this.actionId) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.chatDialog, "this$0");
                this.chatDialog.dismiss();
                return;
            case 1:
                ChatDialog chatDialog = this.chatDialog;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatDialog, "this$0");
                ChatBinding chatBinding = chatDialog.binding;
                // Trimmed input text; a null binding, view or text turns into an empty string
                // below, so nothing is sent.
                String input = (chatBinding == null || (editText = chatBinding.inputEditText) == null || (text = editText.getText()) == null) ? null : kotlin.text.StringsKt.trim((CharSequence) text.toString()).toString();
                if (input == null) {
                    input = "";
                }
                // Whitespace-only input trims to an empty string, so typing "   " sends nothing
                // and leaves the box untouched.
                if (input.length() != 0) {
                    Log.d("ChatDialog", "sendText: text=".concat(input));
                    // The later constructor arguments keep their defaults (no local file, status SUCCESS)
                    ChatMessage chatMessage = new ChatMessage(ChatRoomHolder.localUserId, input, ChatMessage.MessageType.TEXT, System.currentTimeMillis(), true);
                    String json = chatMessage.toRtsJson();
                    RTSRoom room = ChatRoomHolder.rtsRoom;
                    // ret stays null when no room is set, and sendRoomMessage is then never
                    // called; its value is only logged.
                    Long ret = room != null ? Long.valueOf(room.sendRoomMessage(json)) : null;
                    // The static field is read again only for the log line, so the logged flag can
                    // differ from the room used above if another thread changes it.
                    boolean hasRoom = ChatRoomHolder.rtsRoom != null;
                    Log.d("RTCEngineWrapper", "sendTextMessage: ret=" + ret + " room=" + hasRoom + " json=" + json);
                    // The message is added to the list whatever ret is, so it shows locally even
                    // when no room existed to send it.
                    chatDialog.addMessage(chatMessage, true);
                    ChatBinding chatBinding2 = chatDialog.binding;
                    // The binding is read afresh and every link is null-checked again. The box is
                    // cleared only after a non-empty send.
                    if (chatBinding2 != null && (editText = chatBinding2.inputEditText) != null && (text = editText.getText()) != null) {
                        text.clear();
                    }
                }
                return;
            case 2:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.chatDialog, "this$0");
                this.chatDialog.openImagePicker();
                return;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.chatDialog, "this$0");
                // requireContext throws if the dialog has no context, so this branch only works
                // while the dialog is attached.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.chatDialog.requireContext());
                builder.setTitle(R.string.clear_chat_records);
                builder.setMessage(R.string.confirm_clear_chat);
                // The clear runs only if the positive button is pressed.
                ConfirmClearClickListener confirmClearClickListener = new ConfirmClearClickListener(this.chatDialog);
                builder.setPositiveButton(R.string.btn_clear, confirmClearClickListener);
                // A null listener means Cancel just closes the alert and nothing is cleared.
                builder.setNegativeButton(R.string.btn_cancel, null);
                builder.create().show();
                return;
        }
    }
}
