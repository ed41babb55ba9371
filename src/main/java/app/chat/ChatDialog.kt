/*
 * A bottom-sheet chat fragment that keeps a list of chat messages, shows them through a list
 * adapter and lets the user send text and images. An image goes from the picker launcher
 * registered in init, through compression into a pending file, to a coroutine upload that reports
 * progress. The upload result then rewrites the message in place, matched by timestamp and sender.
 * The upload path shares the pendingMessages map, the companion-wide pendingTimestamps set and a
 * clear timestamp, which is read before upload so that sends started before a chat clear are
 * dropped. The view binding exists only between onCreateView and onDestroyView, and the launcher
 * must be registered before the fragment is created.
 */
package app.chat

import android.app.Dialog
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import telrenix.ApiClient
import binding.ChatBinding
import k5.MessageListener
import k5.TimestampSource
import com.voicecall.app.MainApplication
import com.dorvorix.qotfxj1.model.ChatMessage
import com.dorvorix.qotfxj1.model.ChatMessage.MessageType
import com.layout.res.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import contract.LauncherHolder
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import http.MultipartUtils
import app.image.ImageSizing
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import k5.current
import k5.onMessage
import android.content.Context
import launcher.ImagePickerLauncher
import media.MediaTypes
import picker.ResultCallback
import registry.LaunchRegistration
import sheet.SheetFragment
import sheet.SheetDialog
import config.BackendUrl
import ui.adapter.ChatMessageAdapter
import util.CrashUtils

class ChatDialog : SheetFragment() {

    @JvmField
    var binding: ChatBinding? = null
    /**
     * The adapter gets two callbacks built from this dialog, distinguished only by the indexes 0
     * and 1.
     */
    @JvmField val messageAdapter = ChatMessageAdapter(RetryImageAction(this, 0), RetryImageAction(this, 1))
    /**
     * This list is the only source of truth; every change hands the adapter a fresh copy made with
     * toList, so the adapter never holds the list that is being mutated.
     */
    @JvmField val messages = ArrayList<ChatMessage>()
    /**
     * Keyed by message timestamp. An entry is put in with value 0 when an upload starts and
     * removed when it succeeds or fails, so retryImageUpload can refuse to start a second upload
     * for the same message.
     */
    @JvmField val pendingMessages = LinkedHashMap<Long, Int>()
    /**
     * Used to post the scroll to the bottom onto the main thread, after the adapter has committed
     * a list.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set by the clear button and reset by the send and image buttons; onViewCreated reads it when
     * the view is built.
     */
    var isChatCleared: Boolean = false
    var clearTimestampSource: TimestampSource? = null

    /**
     * Fired by addMessage only when its notifyListener argument is true; onMessageUpdated fires on
     * every update that changes a stored message.
     */
    var onMessageAdded: MessageListener? = null
    var onMessageUpdated: MessageListener? = null

    val imagePickerLauncher: ImagePickerLauncher

    // Registers the activity-result launcher for the image picker; must happen before the fragment is created.
    init {
        val contract = StartActivityForResult()
        val callback = ResultCallback(3, this)
        val holder = LauncherHolder(this)
        // A state above 1 means the fragment is already created, and registering a result launcher
        // is no longer allowed then.
        if (lifecycleState > 1) {
            throw IllegalStateException(
                "Fragment $this is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate())."
            )
        }
        // The registration and ImagePickerLauncher share this reference, so the launcher can be
        // built now and receives the real launcher when registration runs.
        val launcherRef = AtomicReference<Any?>()
        val registration = LaunchRegistration(this, holder, launcherRef, contract, callback)
        // If the fragment is already attached, registration happens at once; otherwise it is
        // queued in preAttachListeners and runs later.
        if (lifecycleState >= 0) {
            registration.register()
        } else {
            preAttachListeners.add(registration)
        }
        imagePickerLauncher = ImagePickerLauncher(this, launcherRef, contract)
    }

    /**
     * Read through current() when a send starts and again to compare; a null source counts as 0,
     * so two reads with no source always match.
     */
    var chatClearTimestamp: TimestampSource? = null

    /** Only the host sees the clear button. */
    var isHost = false

    /** Asks the room to clear the chat for everyone (ConfirmClearClickListener). */
    @JvmField var onClearChat: (() -> Unit)? = null

    var onClearMessagesLocally: (() -> Unit)? = null

    companion object {
        /**
         * Lives in the companion, so it is shared by every ChatDialog instance; it holds the
         * timestamps of messages whose upload is in flight.
         */
        @JvmField
        val pendingTimestamps = java.util.HashSet<Long>()

        @JvmStatic
        suspend fun uploadImage(dialog: ChatDialog, file: File, messageTimestamp: Long): UploadResult {
            return try {
                // A media type that fails to parse becomes null instead of ending the upload.
                val mediaType = try {
                    MediaTypes.parse("image/jpeg")
                } catch (_: IllegalArgumentException) {
                    null
                }
                val onProgress = ProgressCallback(dialog, messageTimestamp)
                val body = ImageRequestBody(file, mediaType) { bytesWritten, totalBytes ->
                    if (totalBytes > 0) {
                        // The guard on totalBytes prevents a division by zero; for example, 512 of
                        // 2048 bytes gives 0.25 * 100 = 25.
                        val progress = ((bytesWritten.toFloat() / totalBytes) * 100).toInt()
                        onProgress.invoke(progress)
                    }
                }
                val part = MultipartUtils.createPart(file.name, body)
                val result = ApiClient.uploadService.upload(part)
                if (result.isSuccess) {
                    val rawUrl = result.data?.url
                    if (rawUrl == null) {
                        ResultFailure("服务器返回数据异常，请重试")
                    } else {
                        // A URL that starts with "http" (which includes "https") is kept as it is;
                        // any other value is appended to the backend base URL.
                        val url = if (rawUrl.startsWith("http")) rawUrl else "${BackendUrl.baseUrl('/')}$rawUrl"
                        // The local file is deleted only on success; on failure it stays, so
                        // toLocalFile can find it again for a retry.
                        file.delete()
                        ResultSuccess(url)
                    }
                } else {
                    // A blank or missing server message falls back to the fixed upload-failed
                    // text.
                    ResultFailure(result.message?.takeUnless { it.isBlank() } ?: "图片上传失败")
                }
            } catch (e: Exception) {
                Log.e("ChatDialog", "uploadImageToServer error", e)
                ResultFailure(CrashUtils.describeError("图片上传失败", e))
            }
        }

        @JvmStatic
        fun fixOrientation(bitmap: Bitmap, uri: Uri, contentResolver: ContentResolver): Bitmap {
            val orientation = try {
                contentResolver.openInputStream(uri)?.use { input ->
                    ExifInterface(input).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                } ?: ExifInterface.ORIENTATION_NORMAL
            } catch (_: Exception) { ExifInterface.ORIENTATION_NORMAL }

            // Only 90, 180 and 270 degree rotations are handled; every other value, including
            // mirrored orientations, returns the input bitmap untouched.
            val rotation = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> return bitmap
            }
            val matrix = Matrix().apply { postRotate(rotation) }
            val rotated = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
            )
            // The original is recycled only when createBitmap returned a new object, so the
            // returned bitmap is never recycled here.
            if (rotated != bitmap) bitmap.recycle()
            return rotated
        }

        @JvmStatic
        fun decodeSampledBitmap(uri: Uri, contentResolver: ContentResolver): Bitmap? {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // Each pass opens its own stream, because the first decode consumes the stream it
            // reads.
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }

            val width = options.outWidth
            val height = options.outHeight
            // A null stream or an undecodable image leaves no positive size, and the method
            // returns null before the second pass.
            if (width <= 0 || height <= 0) return null

            val sampleSize = ImageSizing.calculateInSampleSize(width, height, 1920)
            val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            return contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, decodeOptions) }
        }

        /**
         * The companion form of the send: it drops the send when the clear timestamp has moved,
         * otherwise it marks the message pending and uploads on the Main dispatcher of the
         * application scope, which does not end with this fragment.
         */
        fun sendMessage(
            dialog: ChatDialog,
            message: ChatMessage,
            localFile: File,
            isRetry: Boolean = false,
            capturedClearTimestamps: Long? = null
        ) {
            val currentClearTimestamps = dialog.chatClearTimestamp?.current() ?: 0L
            val capturedTimestamps = capturedClearTimestamps ?: currentClearTimestamps
            // Example: captured 5 and current 7 means the chat was cleared in between, so the file
            // is deleted and nothing is sent. With no captured value both sides are equal and the
            // send always proceeds.
            if (capturedTimestamps != currentClearTimestamps) {
                Log.i("ChatDialog", "send dropped after chat clear (pre-upload): ts=${message.timestamp}")
                localFile.delete()
                return
            }

            pendingTimestamps.add(message.timestamp)
            dialog.pendingMessages[message.timestamp] = 0
            MainApplication.instance.scope.launch(Dispatchers.Main) {
                    val uploadResult = uploadImage(dialog, localFile, message.timestamp)
                    when (uploadResult) {
                        is ResultSuccess -> {
                            // Both pending records are removed before the update, so the message
                            // can be retried again if needed.
                            dialog.pendingMessages.remove(message.timestamp)
                            pendingTimestamps.remove(message.timestamp)
                            dialog.updateMessage(message.copy(content = uploadResult.url, remoteUrl = uploadResult.url, status = ChatMessage.MessageStatus.SUCCESS))
                        }

                        is ResultFailure -> {
                            dialog.pendingMessages.remove(message.timestamp)
                            pendingTimestamps.remove(message.timestamp)
                            // remoteUrl is set to null so that retryImageUpload, which skips
                            // messages that already have a remote URL, accepts this message for
                            // another attempt.
                            dialog.updateMessage(
                                message.copy(
                                    content = "图片发送失败: ${uploadResult.error}",
                                    status = ChatMessage.MessageStatus.FAILED,
                                    remoteUrl = null
                                )
                            )
                            // The toast shows only on the first attempt, while the sheet's view exists.
                            // Retries report the failure through the message content alone.
                            if (!isRetry && dialog.binding != null) dialog.showToast("图片上传失败: ${uploadResult.error}")
                        }
                    }
            }
        }

        @JvmStatic
        fun toLocalFile(message: ChatMessage): File? {
            val uri = message.localUri ?: return null
            if (!uri.startsWith("file://")) return null
            return try {
                File(Uri.parse(uri).path ?: return null)
            } catch (_: Exception) { null }
        }
    }

    /**
     * Uploads an image message's file and, on success, sends its URL to the room (on Main). Like
     * the companion's form, a send is dropped (file deleted) when the chat was cleared after
     * chatClearTs was read; a retry recompresses large images first.
     */
    fun sendMessage(message: ChatMessage, file: File, isRetry: Boolean = false, chatClearTs: Long? = null) {
        val currentClearTs = chatClearTimestamp?.current() ?: 0L
        val capturedClearTs = chatClearTs ?: currentClearTs
        if (capturedClearTs != currentClearTs) {
            Log.i("ChatDialog", "send dropped after chat clear (pre-upload): ts=${message.timestamp}")
            file.delete()
            return
        }
        pendingTimestamps.add(message.timestamp)
        pendingMessages[message.timestamp] = 0
        MainApplication.instance.scope.launch {
            UploadImageCoroutine(isRetry, this@ChatDialog, file, message, capturedClearTs)
        }
    }

    /**
     * Delegates to the companion upload, with this dialog receiving the progress updates.
     */
    suspend fun uploadImage(file: File, messageTimestamp: Long): UploadResult = uploadImage(this, file, messageTimestamp)

    /** Compresses the picked image into chat_pending/ on IO; null when it cannot be read. */
    @Suppress("UNCHECKED_CAST")
    suspend fun prepareImageSource(context: Context, uri: Uri, timestamp: Long): File? = withContext(
        Dispatchers.IO,
        CompressToPendingCoroutine(this, uri, timestamp, context, null) as suspend CoroutineScope.() -> File?
    )

    /**
     * Retries only image messages that have no remote URL yet and no upload in flight. The retry
     * passes no captured clear timestamp, so the clear check never drops it.
     */
    private fun retryImageUpload(message: ChatMessage) {
        if (message.type != MessageType.IMAGE || !message.remoteUrl.isNullOrEmpty()) return
        if (pendingMessages.containsKey(message.timestamp)) return

        val file = toLocalFile(message) ?: run {
            showToast("图片文件不存在，无法重试")
            return
        }
        sendMessage(this, message, file, isRetry = true)
    }

    override fun getThemeResId() = R.style.Theme_jkpc_BottomSheet

    /**
     * The sheet can be hidden by dragging and opens fully expanded.
     */
    override fun onCreateDialog(): Dialog {
        val dialog = SheetDialog(requireContext(), R.style.Theme_jkpc_BottomSheet)
        val behavior = dialog.behavior
        behavior.isHideable = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        val window = dialog.window
        if (window != null) {
            // The keyboard starts hidden, and the window resizes when it appears, so the input row
            // stays visible.
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()

        // The sheet is set to half the screen height, for example 2400 px gives 1200 px. This
        // happens in onStart, when the dialog's sheet view can be found.
        val screenHeight = resources.displayMetrics.heightPixels
        val targetHeight = (screenHeight * 0.5).toInt()
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.let { sheet ->
            val params = sheet.layoutParams
            params.height = targetHeight
            sheet.layoutParams = params
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): View {
        val view = inflater.inflate(R.layout.dialog_chat, container, false)
        // Each required child is looked up in turn; the first missing one is reported by id.
        var missingId = R.id.btn_clear_chat
        val btnClearChat = CrashUtils.findChildViewById(view, R.id.btn_clear_chat) as ImageButton?
        if (btnClearChat != null) {
            missingId = R.id.btn_close_chat
            val btnCloseChat = CrashUtils.findChildViewById(view, R.id.btn_close_chat) as ImageButton?
            if (btnCloseChat != null) {
                missingId = R.id.btn_send_image
                val btnSendImage = CrashUtils.findChildViewById(view, R.id.btn_send_image) as ImageButton?
                if (btnSendImage != null) {
                    missingId = R.id.btn_send_message
                    val btnSendMessage = CrashUtils.findChildViewById(view, R.id.btn_send_message) as Button?
                    if (btnSendMessage != null) {
                        missingId = R.id.et_chat_input
                        val etChatInput = CrashUtils.findChildViewById(view, R.id.et_chat_input) as EditText?
                        if (etChatInput != null) {
                            missingId = R.id.ll_chat_input
                            if ((CrashUtils.findChildViewById(view, R.id.ll_chat_input) as LinearLayout?) != null) {
                                missingId = R.id.rv_chat_messages
                                val rvChatMessages =
                                    CrashUtils.findChildViewById(view, R.id.rv_chat_messages) as RecyclerView?
                                if (rvChatMessages != null) {
                                    missingId = R.id.tv_chat_title
                                    if ((CrashUtils.findChildViewById(view, R.id.tv_chat_title) as TextView?) != null) {
                                        missingId = R.id.v_divider_chat
                                        if (CrashUtils.findChildViewById(view, R.id.v_divider_chat) != null) {
                                            // Every lookup succeeded. Only seven views go into the
                                            // binding; the input row, title and divider are
                                            // checked just for presence.
                                            val layout = view as ConstraintLayout
                                            this.binding = ChatBinding(
                                                layout, btnClearChat, btnCloseChat, btnSendImage,
                                                btnSendMessage, etChatInput, rvChatMessages
                                            )
                                            return layout
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // missingId now holds the first id whose lookup failed, and its resource name goes into
        // the exception.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets later callbacks, such as the failure toast in the companion
        // send and the posted scroll, see that no view exists and skip their UI work.
        this.binding = null
    }

    override fun onViewCreated(view: View) {
        binding?.rvChatMessages?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter       = messageAdapter
        }

        // The clear click sets isChatCleared before handing the click to the shared listener with
        // action code 3.
        binding?.btnClearChat?.setOnClickListener {
            isChatCleared = true
            ChatActionClickListener(this, 3).onClick(it)
        }
        // Only the host may clear the chat for everyone.
        binding?.btnClearChat?.visibility = if (isHost) View.VISIBLE else View.GONE

        binding?.btnSendMessage?.setOnClickListener {
            isChatCleared = false
            ChatActionClickListener(this, 1).onClick(it)
        }

        binding?.btnSendImage?.setOnClickListener {
            isChatCleared = false
            openImagePicker()
        }

        // The close button uses the same listener class with action code 0.
        binding?.btnCloseChat?.setOnClickListener(ChatActionClickListener(this, 0))

        // When the view is built while the flag is still set, the root is shown and one tap on it
        // resets the flag.
        if (isChatCleared) {
            binding?.root?.visibility = View.VISIBLE
            binding?.root?.setOnClickListener {
                isChatCleared = false
            }
        }
    }

    /**
     * Asks for any openable image through a chooser. The result goes to the ResultCallback
     * registered in init, not to this method.
     */
    fun openImagePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        imagePickerLauncher.launch(Intent.createChooser(intent, "选择图片"))
    }

    /**
     * Appends the message and submits a copy of the list. The scroll to the bottom runs in the
     * commit callback, so it sees the new item count.
     */
    fun addMessage(message: ChatMessage, notifyListener: Boolean) {
        messages.add(message)
        messageAdapter.submitList(messages.toList()) { scrollToBottom() }
        if (notifyListener) onMessageAdded?.onMessage(message)
    }

    private fun scrollToBottom() {
        // Posting defers the scroll past the current layout pass; with no binding the layout
        // manager is null and nothing happens.
        mainHandler.post {
            val lm = binding?.rvChatMessages?.layoutManager as? LinearLayoutManager
            lm?.scrollToPosition(messageAdapter.itemCount - 1)
        }
    }

    fun showToast(message: String) {
        // requireContext throws when the fragment is not attached, which is why the failure path
        // in the companion checks binding before calling this method.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * A message is matched by timestamp and sender together. No match, or an identical stored
     * value compared with equals, returns early without submitting a list or notifying the
     * listener. For example, a SUCCESS copy replaces the pending entry with the same timestamp and
     * sender.
     */
    fun updateMessage(updated: ChatMessage) {
        val index = messages.indexOfFirst {
            it.timestamp == updated.timestamp && it.sender == updated.sender
        }
        if (index < 0 || messages[index] == updated) return
        messages[index] = updated
        messageAdapter.submitList(messages.toList()) { scrollToBottom() }
        onMessageUpdated?.onMessage(updated)
    }
}
