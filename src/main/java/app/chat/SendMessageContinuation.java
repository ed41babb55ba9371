package app.chat;

import java.io.File;

/**
 * Holds uploadImage's state across a suspension: the file, the resumed result and the label.
 */
public final class SendMessageContinuation extends e5.d_2 {
    public File file;
    public Object result;
    public int label;
    public final ChatDialog this$0;

    public SendMessageContinuation(ChatDialog chatDialog, c5.e_2 continuation) {
        super(continuation);
        this.this$0 = chatDialog;
    }

    @Override
    public final Object h(Object obj) {
        this.result = obj;
        // The sign bit of label is set before uploadImage is entered again with this object.
        this.label |= Integer.MIN_VALUE;
        return ChatDialog.uploadImage(this.this$0, null, 0L, this);
    }
}
