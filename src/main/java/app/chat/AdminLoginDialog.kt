/*
 * A bottom sheet that takes an admin account and starts a host login, then enters the room through
 * roomController once a room token arrives. onCreateView builds the binding from the required
 * child views, and onViewCreated wires the two buttons and pre-fills the account from the
 * "admin_login" preferences. startAdminLogin checks the input, puts the button into its loading
 * state and launches hostLogin with this dialog. That flow can call back into the public methods
 * fetchRoomTokenAuth, showRoomExistsDialog, updateSubmitButton and showToast. Every view access
 * goes through the nullable binding.
 */
package app.chat

import sheet.SheetDialog
import sheet.SheetFragment
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import binding.AdminLoginBinding
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.room.AdminLoginCallback
import com.google.android.material.button.MaterialButton
import com.dorvorix.qotfxj1.model.TokenRequest
import com.dorvorix.qotfxj1.model.TokenResponse
import com.x0wp0xk.yt7esb4.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import telrenix.ApiClient
import kotlinx.coroutines.launch
import util.CrashUtils

class AdminLoginDialog : SheetFragment() {

    /**
     * Assigned only in onCreateView, after all five required child views have been found, and
     * nulled in onDestroyView.
     */
    private var binding: AdminLoginBinding? = null
    /** 外层控制器，登录成功后通过它进入房间。 */
    @JvmField
    var roomController: AdminLoginCallback? = null

    /**
     * The same style is passed to the SheetDialog in onCreateDialog.
     */
    override fun getThemeResId(): Int = R.style.Theme_jkpc_BottomSheet

    override fun onCreateDialog(): Dialog {
        val dialog = SheetDialog(requireContext(), R.style.Theme_jkpc_BottomSheet)
        dialog.behavior.isHideable = true
        // Opens fully expanded instead of at the peek height.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // 禁止点击外部或返回键关闭弹窗
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?
    ): View {
        val view = inflater.inflate(R.layout.dialog_admin_login, container, false)
        // 逐个查找必需的子视图，缺失时报告对应的资源名
        var missingId = R.id.btn_close
        // missingId is always set to the id about to be looked up, so when a lookup fails the
        // exception below names that view. For example, if btn_close exists but btn_login does
        // not, it reports btn_login.
        val btnClose = CrashUtils.findChildViewById(view, R.id.btn_close) as ImageButton?
        if (btnClose != null) {
            missingId = R.id.btn_login
            val btnLogin = CrashUtils.findChildViewById(view, R.id.btn_login) as MaterialButton?
            if (btnLogin != null) {
                missingId = R.id.cv_login_panel
                val loginPanel = CrashUtils.findChildViewById(view, R.id.cv_login_panel) as LinearLayout?
                if (loginPanel != null) {
                    missingId = R.id.et_admin_account
                    val accountInput = CrashUtils.findChildViewById(view, R.id.et_admin_account) as EditText?
                    if (accountInput != null) {
                        missingId = R.id.tv_title
                        val title = CrashUtils.findChildViewById(view, R.id.tv_title) as TextView?
                        if (title != null) {
                            // The layout root must be a ConstraintLayout, or this cast throws
                            // ClassCastException.
                            val root = view as ConstraintLayout
                            binding = AdminLoginBinding(root, btnClose, btnLogin, loginPanel, accountInput, title)
                            return root
                        }
                    }
                }
            }
        }
        // getResourceName returns the full "package:type/name" form, and it throws if the id is
        // unknown.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View) {
        // The close button dismisses the sheet directly, even though back and outside taps are
        // disabled.
        binding?.btnClose?.setOnClickListener { dismiss() }
        binding?.btnLogin?.setOnClickListener { startAdminLogin() }

        // Pre-fill the last saved admin account.
        val saved = requireContext()
            .applicationContext
            .getSharedPreferences("admin_login", Context.MODE_PRIVATE)
            .getString("last_account", null)
            ?.takeIf { !it.isNullOrBlank() }
        // A blank stored value is treated the same as no value, so the field keeps its layout
        // default.
        if (saved != null) {
            binding?.accountInput?.setText(saved)
        }
    }

    /**
     * 读取输入框中的账号并发起登录。
     */
    private fun startAdminLogin() {
        // Trimming means input made only of spaces counts as blank. A destroyed view gives null,
        // which is also rejected.
        val account = binding?.accountInput?.text?.toString()?.trim()
        if (account.isNullOrBlank()) {
            // An empty account returns before the button changes, so it stays enabled.
            showToast(getString(R.string.error_admin_account_empty)); return
        }

        // Disabling the button stops repeated taps from starting a second login. Nothing in this
        // method re-enables it.
        updateSubmitButton(R.string.admin_login_loading, true)

        // lifecycleScope is tied to the fragment's lifecycle, so the login coroutine is cancelled
        // when the fragment is destroyed.
        lifecycleScope.launch {
            // Login and create; an existing room (1005) shows the room-exists dialog.
            hostLogin(account, this@AdminLoginDialog)
        }
    }

    /**
     * 以主持人身份获取房间 token，成功后进入房间并关闭弹窗，失败时提示错误。
     */
    suspend fun fetchRoomTokenAuth(bearer: String, roomId: String) {
        val api = ApiClient.service()
        // The bearer goes to the API as is. The request carries the roomId and the same fixed
        // nickname that is later passed to enterRoom.
        val resp = api.fetchRoomToken(bearer, TokenRequest(roomId, "主持人"))
        Log.d("AdminLoginDialog",
            "fetchRoomTokenAuth resp: code=${resp.code} msg=${resp.msg}")
        // Success needs both the success check and a non-null payload. Otherwise the server
        // message is shown, or the generic network error when the message is null.
        if (resp.isSuccess() && resp.data != null) {
            roomController?.let { ctrl ->

                val tokenResult: TokenResponse? = resp.data
                // The SDK app id is saved before enterRoom runs.
                ctrl.activity.saveRtcAppId(tokenResult?.sdkAppId)

                // The same nickname is sent in the TokenRequest and passed here. The
                // authorization (bearer) becomes the room's admin token.
                ctrl.activity.enterRoom(
                    token = tokenResult!!.token,
                    roomId = roomId,
                    uid = tokenResult.uid,
                    nickname = "主持人",
                    adminToken = bearer,
                    locked = tokenResult.locked
                )
            }

            // Dismissal happens whenever the token call succeeds, whether or not a controller is
            // set.
            dismiss()
        } else {
            showToast(resp.msg ?: getString(R.string.error_network))
        }
    }

    fun showRoomExistsDialog(bearer: String, currentRoomId: String) {
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(getString(R.string.dialog_room_exists_title))

        // The message string is formatted with the existing room id as its argument.
        val message = resources.getString(R.string.dialog_room_exists_msg, currentRoomId)

        builder.setMessage(message)

        // On confirm, the account's room is closed and a new one made, then its token fetched;
        // closeAndCreateRoom shows its own errors.
        builder.setPositiveButton(getString(R.string.dialog_room_exists_close_and_create)) { _, _ ->
            lifecycleScope.launch {
                closeAndCreateRoom(this@AdminLoginDialog, bearer, currentRoomId)
            }
        }

        // With a null listener, Cancel only closes the alert. It does not change the login
        // button's state.
        builder.setNegativeButton(getString(R.string.dialog_cancel), null)
        builder.show()
    }

    /** 更新提交按钮的文案与可用性；视图已销毁时忽略。 */
    fun updateSubmitButton(textRes: Int, isLoading: Boolean) {
        binding?.btnLogin?.apply {
            text = this@AdminLoginDialog.getString(textRes)
            // Passing isLoading = true disables the button. Passing false re-enables it with the
            // new text.
            isEnabled = !isLoading
        }
    }

    fun showToast(msg: String) {
        // Must be called while the fragment is attached, because requireContext throws otherwise.
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super.onDestroyView(), so later ?. calls on binding skip view updates.
        binding = null
    }
}
