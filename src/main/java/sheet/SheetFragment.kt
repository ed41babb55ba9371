package sheet

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base of the bottom-sheet fragments (chat, join room, host login): the material BottomSheetDialogFragment
 * with the short hooks its subclasses override.
 */
open class SheetFragment : BottomSheetDialogFragment() {

    /** Registrations made before attach; they run when the fragment attaches. */
    val preAttachListeners = mutableListOf<PreAttachListener>()

    /** The fragment state: -1 not attached, 0 attached, 1 created, 5 started, 7 resumed. */
    val lifecycleState: Int
        get() = if (host == null) -1 else when (lifecycle.currentState) {
            Lifecycle.State.INITIALIZED -> 0
            Lifecycle.State.CREATED -> 1
            Lifecycle.State.STARTED -> 5
            Lifecycle.State.RESUMED -> 7
            else -> -1
        }

    open fun getThemeResId(): Int = super.getTheme()

    override fun getTheme(): Int = getThemeResId()

    open fun onCreateDialog(): Dialog = SheetDialog(requireContext(), theme)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = onCreateDialog()

    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        onCreateView(inflater, container)

    open fun onViewCreated(view: View) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    override fun onAttach(context: Context) {
        preAttachListeners.forEach { it.register() }
        preAttachListeners.clear()
        super.onAttach(context)
    }
}
