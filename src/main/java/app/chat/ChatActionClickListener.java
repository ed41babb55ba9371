package app.chat;

import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import binding.ChatBinding;
import com.dorvorix.qotfxj1.model.ChatMessage;
import com.room.app.R;
import com.ss.bytertc.engine.RTSRoom;
import rtc.ChatRoomHolder;

import java.util.HashSet;

/**
 * One listener serves several chat buttons, chosen by actionId: 0 calls P(), 1 sends the typed
 * text, 2 opens the image picker, and any other id asks for confirmation before clearing the chat.
 */
public final class ChatActionClickListener implements View.OnClickListener {
    public final int actionId;
    public final ChatDialog this$0;

    public ChatActionClickListener(ChatDialog chatDialog, int i) {
        this.actionId = i;
        this.this$0 = chatDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        EditText editText;
        Editable text;
        switch (this.actionId) {
            case 0:
                HashSet hashSet = ChatDialog.pendingTimestamps;
                e5.b_2.F(this.this$0, "this$0");
                this.this$0.P();
                return;
            case 1:
                ChatDialog this$0 = this.this$0;
                HashSet hashSet2 = ChatDialog.pendingTimestamps;
                e5.b_2.F(this$0, "this$0");
                ChatBinding chatBinding = this$0.binding;
                // Input text after H1; a null binding, view or text turns into an empty string
                // below, so nothing is sent.
                String obj = (chatBinding == null || (editText = chatBinding.inputEditText) == null || (text = editText.getText()) == null) ? null : s5.h_2.H1(text.toString()).toString();
                if (obj == null) {
                    obj = "";
                }
                // Empty input sends nothing and leaves the box untouched.
                if (obj.length() != 0) {
                    Log.d("ChatDialog", "sendText: text=".concat(obj));
                    ChatRoomHolder chatRoomHolder = ChatRoomHolder.INSTANCE;
                    // 96 marks the last two constructor arguments as defaulted
                    ChatMessage chatMessage = new ChatMessage(ChatRoomHolder.localUserId, obj, ChatMessage.MessageType.TEXT, System.currentTimeMillis(), true, null, null, 96, null);
                    String json = chatMessage.toRtsJson();
                    RTSRoom room = ChatRoomHolder.rtsRoom;
                    // ret stays null when no room is held, but the message is still shown locally
                    // below.
                    Long ret = room != null ? Long.valueOf(room.sendRoomMessage(json)) : null;
                    boolean hasRoom = ChatRoomHolder.rtsRoom != null;
                    Log.d("RTCEngineWrapper", "sendTextMessage: ret=" + ret + " room=" + hasRoom + " json=" + json);
                    // The message is added whether or not sendRoomMessage was called.
                    this$0.addMessage(chatMessage, true);
                    ChatBinding chatBinding2 = this$0.binding;
                    // The box is cleared only after the message was built and added.
                    if (chatBinding2 != null && (editText = chatBinding2.inputEditText) != null && (text = editText.getText()) != null) {
                        text.clear();
                    }
                }
                return;
            case 2:
                HashSet hashSet3 = ChatDialog.pendingTimestamps;
                e5.b_2.F(this.this$0, "this$0");
                this.this$0.openImagePicker();
                return;
            default:
                HashSet hashSet4 = ChatDialog.pendingTimestamps;
                e5.b_2.F(this.this$0, "this$0");
                f.j_2 builder = new f.j_2(this.this$0.F());
                f.f_2 alertParams = (f.f_2) builder.i;
                alertParams.d = alertParams.a.getText(R.string.clear_chat_records);
                f.f_2 alertParams1 = (f.f_2) builder.i;
                alertParams1.f = alertParams1.a.getText(R.string.confirm_clear_chat);
                ConfirmClearClickListener confirmClearClickListener = new ConfirmClearClickListener(this.this$0);
                f.f_2 alertParams2 = (f.f_2) builder.i;
                alertParams2.g = alertParams2.a.getText(R.string.btn_clear);
                alertParams2.h = confirmClearClickListener;
                f.f_2 alertParams3 = (f.f_2) builder.i;
                alertParams3.i = alertParams3.a.getText(R.string.btn_cancel);
                // Cancel gets no listener; only the Clear button reaches
                // ConfirmClearClickListener.
                alertParams3.j = null;
                builder.a().show();
                return;
        }
    }
}
