/*
 * Holds the chat sheet's views as public final fields handed in by the caller. It does no lookups
 * itself, so each field is whichever view the caller passed.
 */
package binding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of dialog_chat.xml that the chat sheet uses.
 */
public final class ChatBinding {
    public final ConstraintLayout root;
    public final ImageButton btnClearChat;
    public final ImageButton btnCloseChat;
    public final ImageButton btnSendImage;
    public final Button btnSendMessage;
    public final EditText inputEditText;
    public final RecyclerView recyclerView;

    /**
     * Only stores the references, with no null checks; the argument order must match the parameter
     * names, since the three ImageButtons can be swapped without a compile error.
     */
    public ChatBinding(ConstraintLayout root, ImageButton btnClearChat, ImageButton btnCloseChat,
                       ImageButton btnSendImage, Button btnSendMessage, EditText inputEditText,
                       RecyclerView recyclerView) {
        this.root = root;
        this.btnClearChat = btnClearChat;
        this.btnCloseChat = btnCloseChat;
        this.btnSendImage = btnSendImage;
        this.btnSendMessage = btnSendMessage;
        this.inputEditText = inputEditText;
        this.recyclerView = recyclerView;
    }

    /** The message list under its layout name. */
    public RecyclerView getRvChatMessages() {
        // Returns the same object as recyclerView, so both names reach one list.
        return recyclerView;
    }
}
