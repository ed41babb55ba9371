package binding

import android.widget.EditText
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton

/** The views of the join-room sheet (dialog_join_room). */
class JoinRoomBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val closeButton: ImageButton,
    @JvmField val roomIdEditText: EditText,
    @JvmField val nicknameEditText: EditText,
    @JvmField val submitButton: MaterialButton
)
