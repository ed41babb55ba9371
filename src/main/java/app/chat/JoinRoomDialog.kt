/*
 * Shows the guest's join sheet fully expanded, wires its close and submit buttons, and turns a
 * room-token response into either entering the room or an error toast. listener must be set for a
 * good token to open the room; if it is null, success only closes the sheet. The submit button
 * stays locked until a failure unlocks it, since success dismisses the sheet.
 */
package app.chat

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import binding.JoinRoomBinding
import com.dalralia.client.R
import com.dalralia.client.ui.MainActivity
import com.dorvorix.qotfxj1.model.TokenResponse
import com.google.android.material.bottomsheet.BottomSheetBehavior
import sheet.SheetFragment
import sheet.SheetDialog
import telrenix.ApiResponse

/** The guest's join sheet: room id and nickname; a good token enters the room. */
class JoinRoomDialog : SheetFragment() {

    @JvmField
    var binding: JoinRoomBinding? = null

    /** The main screen that opens the room. */
    @JvmField
    var listener: MainActivity? = null

    override fun getThemeResId() = R.style.Theme_jkpc_BottomSheet

    override fun onCreateDialog(): Dialog {
        val dialog = SheetDialog(requireContext(), getThemeResId())
        // Starts fully open rather than at the sheet's peek height.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_join_room, container, false)
        // The layout's root must be a ConstraintLayout and each id must exist, or the cast or the
        // !! throws here.
        binding = JoinRoomBinding(
            view as androidx.constraintlayout.widget.ConstraintLayout,
            view.findViewById(R.id.btn_join_close)!!, view.findViewById(R.id.et_room_id)!!,
            view.findViewById(R.id.et_nickname)!!, view.findViewById(R.id.btn_join_submit)!!
        )
        return view
    }

    override fun onViewCreated(view: View) {
        binding?.closeButton?.setOnClickListener(InputSubmitClickListener(this, 0))
        binding?.submitButton?.setOnClickListener(InputSubmitClickListener(this, 1))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Later binding?. calls become no-ops once the views are gone.
        binding = null
    }

    /**
     * Another name for setLoading.
     */
    fun setSubmitting(submitting: Boolean) = setLoading(submitting)

    /** The submit button is disabled and says so while the token request runs. */
    fun setLoading(loading: Boolean) {
        binding?.submitButton?.apply {
            isEnabled = !loading
            text = getString(if (loading) R.string.join_loading else R.string.join_submit)
        }
    }

    fun handleRoomTokenResponse(resp: ApiResponse<TokenResponse>, roomId: String, nickname: String) {
        val data = resp.data
        // Success needs both the flag and a body; a success flag with null data is treated as an
        // error.
        if (resp.isSuccess && data != null) {
            // Saved before enterRoom because the room screen reads the app id from prefs.
            listener?.saveRtcAppId(data.sdkAppId)
            // A null admin token enters as a guest.
            listener?.enterRoom(data.token, roomId, data.uid, nickname, null, data.locked)
            dismiss()
        } else {
            setLoading(false)
            // Falls back to the generic network text when the response has no message.
            Toast.makeText(requireContext(), resp.message ?: getString(R.string.error_network), Toast.LENGTH_SHORT).show()
        }
    }
}
