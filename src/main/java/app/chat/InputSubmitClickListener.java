/*
 * Handles the two buttons of the join-room dialog. On submit it reads and trims the room id and
 * nickname through JoinRoomDialog's binding. Empty input, or a room id that is not six digits,
 * gets a short toast. Otherwise it marks the dialog as submitting and launches
 * FetchRoomTokenCoroutine in the view lifecycle's scope. That scope is cancelled when the dialog's
 * view is destroyed, so the fetch does not outlive it.
 */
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
    public final JoinRoomDialog joinRoomDialog;

    public InputSubmitClickListener(JoinRoomDialog joinRoomDialog, int actionId) {
        this.actionId = actionId;
        this.joinRoomDialog = joinRoomDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        EditText editText;
        Editable text;
        EditText editText2;
        Editable text2;
        switch (this.actionId) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.joinRoomDialog, "this$0");
                this.joinRoomDialog.dismiss();
                return;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.joinRoomDialog, "this$0");
                JoinRoomBinding joinBinding = this.joinRoomDialog.binding;
                // A null binding, view or text gives null, which becomes "" below and is rejected
                // by the empty check.
                String roomId = (joinBinding == null || (editText = joinBinding.roomIdEditText) == null || (text = editText.getText()) == null) ? null : kotlin.text.StringsKt.trim((CharSequence) text.toString()).toString();
                if (roomId == null) {
                    roomId = "";
                }
                JoinRoomBinding joinBinding2 = this.joinRoomDialog.binding;
                String nicknameOrNull = (joinBinding2 == null || (editText2 = joinBinding2.nicknameEditText) == null || (text2 = editText2.getText()) == null) ? null : kotlin.text.StringsKt.trim((CharSequence) text2.toString()).toString();
                // Same rule as the room id: a missing field counts as empty.
                String nickname = nicknameOrNull != null ? nicknameOrNull : "";
                // Emptiness is checked before format, so an empty room id with a nickname shows
                // error_input_empty, not the format error.
                if (!(roomId.length() == 0) && !(nickname.length() == 0)) {
                    // the room id must be exactly six digits
                    if (roomId.length() == 6) {
                        int length = roomId.length();
                        boolean allDigits = true;
                        // Any non-digit clears allDigits. Character.isDigit also accepts digits
                        // from other scripts, such as Arabic-Indic digits.
                        for (int index = 0; index < length; index++) {
                            if (!Character.isDigit(roomId.charAt(index))) {
                                allDigits = false;
                            }
                        }
                        // A bad length and a non-digit both fall through to the same
                        // error_room_id_format toast; "12345" and "12a456" each get it.
                        if (allDigits) {
                            // The flag is set before the launch; nothing in this listener sets it
                            // back.
                            this.joinRoomDialog.setSubmitting(true);
                            // The view lifecycle owner is null before the view exists or after it
                            // is gone; in that case this throws instead of launching.
                            androidx.lifecycle.LifecycleOwner lifecycleOwner = this.joinRoomDialog.getViewLifecycleOwnerLiveData().getValue();
                            if (lifecycleOwner == null) {
                                throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
                            }
                            // DEFAULT start schedules the coroutine straight away with the trimmed
                            // values, not the raw field text.
                            kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(lifecycleOwner), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new FetchRoomTokenCoroutine(roomId, nickname, this.joinRoomDialog));
                            return;
                        }
                    }
                    JoinRoomDialog joinRoomDialog = this.joinRoomDialog;
                    String string = joinRoomDialog.getString(R.string.error_room_id_format);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    Toast.makeText(joinRoomDialog.requireContext(), string, Toast.LENGTH_SHORT).show();
                    return;
                }
                JoinRoomDialog joinRoomDialog2 = this.joinRoomDialog;
                String string2 = joinRoomDialog2.getString(R.string.error_input_empty);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                Toast.makeText(joinRoomDialog2.requireContext(), string2, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
