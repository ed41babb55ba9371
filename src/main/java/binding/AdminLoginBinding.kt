package binding

import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton

/** The views of the host login sheet (dialog_admin_login). */
class AdminLoginBinding(
    val root: ConstraintLayout,
    val btnClose: ImageButton,
    val btnLogin: MaterialButton,
    val loginPanel: LinearLayout,
    val accountInput: EditText,
    val title: TextView
)
