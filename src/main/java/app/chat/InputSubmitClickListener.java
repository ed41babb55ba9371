package app.chat;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import binding.JoinRoomBinding;
import com.room.app.R;

/**
 * actionId 0 calls dismiss(); any other id checks both fields and then starts FetchRoomTokenCoroutine.
 */
public final class InputSubmitClickListener implements View.OnClickListener {
    public final int actionId;
    public final JoinRoomDialog this$0;

    public InputSubmitClickListener(JoinRoomDialog joinRoomDialog, int i) {
        this.actionId = i;
        this.this$0 = joinRoomDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        EditText editText;
        Editable text;
        EditText editText2;
        Editable text2;
        switch (this.actionId) {
            case 0:
                int i = JoinRoomDialog.REQUEST_CODE;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.this$0, "this$0");
                this.this$0.dismiss();
                return;
            default:
                int i2 = JoinRoomDialog.REQUEST_CODE;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.this$0, "this$0");
                JoinRoomBinding chatBinding = this.this$0.binding;
                // Room id from roomIdEditText; a missing binding, view or text counts as empty.
                String obj = (chatBinding == null || (editText = (EditText) chatBinding.roomIdEditText) == null || (text = editText.getText()) == null) ? null : kotlin.text.StringsKt.trim((CharSequence) text.toString()).toString();
                if (obj == null) {
                    obj = "";
                }
                JoinRoomBinding chatBinding2 = this.this$0.binding;
                String obj2 = (chatBinding2 == null || (editText2 = chatBinding2.inputEditText) == null || (text2 = editText2.getText()) == null) ? null : kotlin.text.StringsKt.trim((CharSequence) text2.toString()).toString();
                String str = obj2 != null ? obj2 : "";
                // An empty field shows error_input_empty, and this check runs before the format
                // check.
                if (!(obj.length() == 0) && !(str.length() == 0)) {
                    // the room id must be exactly six digits
                    if (obj.length() == 6) {
                        int length = obj.length();
                        boolean z = true;
                        // Any non-digit clears z. Character.isDigit also accepts digits from other
                        // scripts, such as Arabic-Indic digits.
                        for (int i3 = 0; i3 < length; i3++) {
                            if (!Character.isDigit(obj.charAt(i3))) {
                                z = false;
                            }
                        }
                        if (z) {
                            // The submitting state is set before the launch and is not reset
                            // anywhere in this listener.
                            this.this$0.setSubmitting(true);
                            androidx.lifecycle.LifecycleOwner lifecycleOwner = this.this$0.getViewLifecycleOwnerLiveData().getValue();
                            // Without a view lifecycle owner, the click throws instead of
                            // launching.
                            if (lifecycleOwner == null) {
                                throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
                            }
                            kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(lifecycleOwner), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new FetchRoomTokenCoroutine(obj, str, this.this$0));
                            return;
                        }
                    }
                    // A wrong length or a non-digit character both lead to error_room_id_format.
                    JoinRoomDialog joinRoomDialog = this.this$0;
                    String string = joinRoomDialog.getString(R.string.error_room_id_format);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    Toast.makeText(joinRoomDialog.requireContext(), string, Toast.LENGTH_SHORT).show();
                    return;
                }
                JoinRoomDialog joinRoomDialog2 = this.this$0;
                String string2 = joinRoomDialog2.getString(R.string.error_input_empty);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                Toast.makeText(joinRoomDialog2.requireContext(), string2, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
