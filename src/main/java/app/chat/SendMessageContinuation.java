/*
 * Resume state for ChatDialog.uploadImage. It stores the resumed result, sets the sign bit of
 * label, and calls uploadImage again with this object, passing null and 0 for the other arguments.
 * Those calls rely on file, result and label being kept here.
 */
package app.chat;

import java.io.File;

public final class SendMessageContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public File file;
    public Object result;
    public int label;
    public final ChatDialog chatDialog;

    public SendMessageContinuation(ChatDialog chatDialog, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.chatDialog = chatDialog;
    }

    @Override
    protected final Object invokeSuspend(Object obj) {
        return h(obj);
    }

    public final Object h(Object obj) {
        this.result = obj;
        // Sets the sign bit on each resume, so label is negative whenever uploadImage runs again.
        this.label |= Integer.MIN_VALUE;
        return ChatDialog.uploadImage(this.chatDialog, null, 0L, this);
    }
}
