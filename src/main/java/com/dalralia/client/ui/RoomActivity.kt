/*
 * Runs one RTC meeting room screen. onCreate builds a two-page pager (a full-screen page with a
 * hint overlay, and a video grid), wires the controls, and then starts the permission chain, which
 * ends in engine creation and joinRoom. joinRoom reads the intent extras, sets up host-only
 * controls, joins the room through the engine shared in ChatRoomHolder, starts the foreground call
 * service, seeds the participant list with the local user, and posts the duration ticker and
 * heartbeat on views. Member updates replace entries in participants and push snapshots of it to
 * both adapters. onDestroy undoes this: it removes the posted tasks, wipes pending chat files,
 * asks the backend to delete the room when a host token exists, releases the room, engine and
 * service.
 */
package com.dalralia.client.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatDialog
import com.voicecall.app.MainApplication
import com.dorvorix.qotfxj1.model.ChatMessage
import com.dorvorix.qotfxj1.model.MeetingUser
import com.voicecall.app.rtc.RTCCallService
import com.dalralia.resources.R
import com.ss.bytertc.engine.RTCRoomConfig
import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.data.AudioRoute
import com.ss.bytertc.engine.type.ChannelProfile
import config.AppConfig
import databinding.RoomBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.dorvorix.qotfxj1.model.TokenRefreshRequest
import pager.VideoPageCallback
import app.room.GridVideoSetup
import app.room.ContainerAdapter
import app.room.PermissionResultCallback
import app.room.RoomActionRunnable
import app.room.RoomActivityAction
import app.room.RoomChatHandler
import app.room.RoomControlClickListener
import room.RoomRtcListener
import app.room.VideoGridAdapter
import rtc.ChatRoomHolder
import telrenix.ApiClient
import tasks.HeartbeatTask
import timer.DurationTicker
import ui.adapter.MeetingUserAdapter
import java.io.File

class RoomActivity : AppCompatActivity() {

    lateinit var binding: RoomBinding

    @JvmField
    val userListAdapter = MeetingUserAdapter()
    @JvmField
    var chatDialog: ChatDialog? = null

    @JvmField
    var localUid = ""
    @JvmField
    var localNickname = ""
    @JvmField
    var roomId = ""
    /**
     * Non-null only when the intent carried extra_admin_token. That one check turns on kicking in
     * the user list, shows the lock button, picks the host wording of the leave dialog, and
     * triggers room deletion in onDestroy.
     */
    @JvmField
    var adminToken: String? = null
    /**
     * Seeded from extra_locked in joinRoom. updateLockIcon shows the lock icon only while this is
     * true.
     */
    @JvmField
    var roomLocked = false

    // ── 全屏单格 ──────────────────────────────────────────────
    lateinit var fullScreenContainer: FrameLayout
    /**
     * Added to the full-screen page after fullScreenContainer, so it is drawn on top of anything
     * placed in that container.
     */
    lateinit var emptyView: LinearLayout
    @JvmField
    var fullScreenUser: MeetingUser? = null
    val videoContainers = LinkedHashMap<String, FrameLayout>()
    lateinit var videoGridAdapter: VideoGridAdapter
    /**
     * The page restoreCurrentPage returns the pager to. Page 0 is the full-screen page and page 1
     * is the grid, following ContainerAdapter's argument order.
     */
    var currentPage = 0

    /**
     * After joinRoom this starts with only the local user. Every update replaces an entry with a
     * copy and hands each adapter its own toList() snapshot, so neither adapter holds this mutable
     * list.
     */
    @JvmField
    val participants = ArrayList<MeetingUser>()
    @JvmField
    val chatBuffer   = ArrayList<ChatMessage>()
    // Video sizes by stream id (first frame and size changes).
    @JvmField
    val videoSizes = HashMap<String, Pair<Int, Int>>()
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    // The chat's unread count (the chat button's badge).
    @JvmField
    var unreadCount = 0
    /**
     * Read by stopScreenShare. When true, the camera is reset with a follow-up action; when false,
     * it is reset without one and cameraOn is forced to false.
     */
    var cameraOnBeforeShare = true
    var screenSharing = false

    var audioEnabled = true
    /**
     * Starts false, matching the camera-off icon and label that joinRoom sets. toggleCamera flips
     * it.
     */
    var cameraOn     = false
    // The chat's clear mark: a clear here or by the host (RoomTask bumps it) changes it, and sends
    // or uploads begun before it are dropped.
    @JvmField
    var chatClearMark = 0L
    var isViewer = false
    /**
     * Set before the BLUETOOTH_CONNECT request is launched. A later pass through
     * checkPermissionsAndInitRtc therefore skips that check, even if the permission was denied,
     * and carries on to engine creation.
     */
    var bluetoothPermissionRequested = false

    // ── 心跳 ─────────────────────────────────────────────────
    var heartbeatTask: HeartbeatTask? = null

    // ── 计时器 ────────────────────────────────────────────────
    var joinedAtMillis = 0L
    /**
     * First posted on tvDuration one second after joining. onDestroy removes it from that same
     * view, so both places must use tvDuration.
     */
    var durationTicker: DurationTicker? = null

    // ── 权限与结果回调 ─────────────────────────────────────────
    val screenCaptureLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PermissionResultCallback(this, 0))
    /**
     * Like screenCaptureLauncher, these are registered as field initializers, before onCreate, as
     * registerForActivityResult requires. Each passes its own code to PermissionResultCallback.
     */
    val recordAudioPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), PermissionResultCallback(this, 1))
    val bluetoothPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), PermissionResultCallback(this, 2))
    val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), PermissionResultCallback(this, 3))
    /**
     * One instance per activity, handed to ChatRoomHolder.initEngine when the engine is created.
     */
    val rtcEventHandler = RoomRtcListener(this)

    /**
     * The binding must be inflated first because everything below touches it. The permission chain
     * runs last, so the adapters and views that joinRoom uses already exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RoomBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Shows the raw extra, or an empty label if it is missing. joinRoom reads the same extra
        // again to name the RTC room.
        binding.tvRoomId.text = intent.getStringExtra("extra_room_id") ?: ""

        // ── ViewPager2 第一页：全屏容器 ─────────
        val fullScreenPage = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(getColor(R.color.bg_dark))
        }

        // 子 frameLayout（全屏大视频）
        val fullScreenFrameLayout = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        }
        // A lateinit field: reading it before this assignment throws
        // UninitializedPropertyAccessException.
        fullScreenContainer = fullScreenFrameLayout
        fullScreenPage.addView(fullScreenFrameLayout)

        // 空白页提示容器（LinearLayout 垂直居中，图标加文字）
        emptyView = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        }
        val hintImage = ImageView(this).apply {
            setImageResource(R.drawable.ic_swipe_right)
            // dpToPx truncates. At a density of 2.75, 64 dp becomes 176 px.
            layoutParams = LinearLayout.LayoutParams(dpToPx(64),dpToPx(64) )
        }
        val hintText = TextView(this).apply {
            text = getString(R.string.hint_fullscreen_empty)
            setTextColor(getColor(R.color.text_hint))
            textSize = 13f
            gravity = Gravity.CENTER
            setPadding(0, dpToPx(16), 0, 0)
        }
        emptyView.addView(hintImage)
        emptyView.addView(hintText)
        fullScreenPage.addView(emptyView)

        // 主 recyclerView（宫格视图）
        videoGridAdapter = VideoGridAdapter(
            GridVideoSetup(this),
            RoomChatHandler(this, 1),
            RoomChatHandler(this, 2)
        )
        val recyclerView = RecyclerView(this).apply {
            // A span count of 1 lays the grid out as a single column until the span count is
            // changed.
            layoutManager = GridLayoutManager(this@RoomActivity, 1)
            // With clipToPadding off, items scroll through the 56 dp top band and the 100 dp
            // bottom band, yet the first and last items can still come to rest inside the padded
            // area.
            clipToPadding = false
            setPadding(0, dpToPx(56), 0, dpToPx(100))
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            adapter = videoGridAdapter
        }

        // ── ViewPager2 setup ────
        val pagerAdapter = ContainerAdapter(fullScreenPage, recyclerView)
        binding.vpVideo.adapter = pagerAdapter
        // Opens on index 1, the grid (the second view given to ContainerAdapter), not on the
        // full-screen page.
        binding.vpVideo.currentItem = 1

        // 页面切换回调
        binding.vpVideo.registerOnPageChangeCallback(VideoPageCallback(this))

        // 用户列表
        binding.rvUserList.layoutManager = LinearLayoutManager(this)
        binding.rvUserList.adapter = userListAdapter

        // 按钮点击
        binding.btnHangup.setOnClickListener { showLeaveDialog() }
        // One RoomControlClickListener class serves several controls, each built with its own
        // integer code.
        binding.btnMic.setOnClickListener(RoomControlClickListener(this, 2))
        binding.btnUsers.setOnClickListener { toggleUserListPanel() }
        binding.btnCamera.setOnClickListener(RoomControlClickListener(this, 3))
        binding.btnScreenShare.setOnClickListener(RoomControlClickListener(this, 4))
        binding.btnSwitchCamera.setOnClickListener(RoomControlClickListener(this, 0))
        binding.btnChat.setOnClickListener(RoomControlClickListener(this, 5))
        binding.vTouchOverlay.setOnClickListener(RoomControlClickListener(this, 7))

        // 点击房间号
        binding.tvRoomId.setOnClickListener(RoomControlClickListener(this, 8))

        // 权限检查 → 初始化 RTC
        checkPermissionsAndInitRtc()
    }

    // ── 权限申请链 ────────────────────────────────────────────

    fun checkPermissionsAndInitRtc() {
        // Each step that launches a request returns at once. The engine is created and the room
        // joined only on a pass where every check gets through.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            recordAudioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            return
        }
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API 31). On older
        // versions this check is skipped entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!bluetoothPermissionRequested &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED
            ) {
                bluetoothPermissionRequested = true
                bluetoothPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
                return
            }
        }

        // 保底 APPID
        val appId = AppConfig.rtcAppId
            ?: AppConfig.prefs?.getString("rtc_app_id", null)
            ?: ""
        // Catches a missing, empty or whitespace-only id from either config source before the
        // engine is created.
        if (appId.isBlank()) {
            Toast.makeText(this, R.string.error_appid_missing, Toast.LENGTH_LONG).show()
            // finish() does not leave the method, so the return is what stops the engine from
            // being created with an empty id.
            finish(); return
        }
        // Engine creation and joining share one try block. An exception from either is logged,
        // shown as a toast, and closes the activity.
        try {
            ChatRoomHolder.initEngine(this, appId, rtcEventHandler)
            joinRoom()
        } catch (e: Exception) {
            Log.e("RoomActivity", "RTC init failed", e)
            Toast.makeText(this, R.string.error_init_failed, Toast.LENGTH_LONG).show()
            finish()
        }
    }

    // ── 房间加入 ──────────────────────────────────────────────

    fun joinRoom() {
        // Every missing string extra falls back to an empty string rather than null. adminToken,
        // read below, is the exception and keeps null to mean "not host".
        val token   = intent.getStringExtra("extra_token")   ?: ""
        val roomId  = intent.getStringExtra("extra_room_id") ?: ""
        val uid     = intent.getStringExtra("extra_uid")     ?: ""
        val nick    = intent.getStringExtra("extra_nickname") ?: ""
        Log.d("RoomActivity", "joinRoom: roomId=$roomId uid=$uid nickname=$nick")
        localUid      = uid
        localNickname = nick
        this.roomId   = roomId
        adminToken    = intent.getStringExtra("extra_admin_token")
        roomLocked    = intent.getBooleanExtra("extra_locked", false)

        // Called here because roomLocked has just been set from the intent.
        updateLockIcon()

        // 房主显示独立的"锁定房间"按钮
        userListAdapter.kickEnabled = adminToken != null
        userListAdapter.notifyItemRangeChanged(0, userListAdapter.itemCount, null)
        userListAdapter.hostUid = uid
        userListAdapter.notifyItemRangeChanged(0, userListAdapter.itemCount, null)
        // Uses RoomChatHandler with code 0 as the user list's kick listener.
        userListAdapter.kickListener = RoomChatHandler(this, 0)
        if (adminToken != null) {
            binding.btnLockRoom.visibility = android.view.View.VISIBLE
            // The label offers the opposite of the current state: a locked room shows the unlock
            // text.
            val lockText = if (roomLocked) "解锁房间" else "锁定房间"
            binding.btnLockRoom.text = lockText
            binding.btnLockRoom.setOnClickListener(RoomControlClickListener(this, 9))
        }

        // 同步昵称到 ChatRoomHolder
        ChatRoomHolder.nickname = nick
        // Stored in the holder before any engine work, so other code that reads ChatRoomHolder
        // sees the local identity.
        ChatRoomHolder.localUserId = uid
        // With no engine in ChatRoomHolder, no room is created and ChatRoomHolder.room is left
        // untouched. The service, participant list, timer and heartbeat below still start.
        val engine = ChatRoomHolder.engine
        if (engine != null) {
            engine.startAudioCapture()
            // 默认使用扬声器输出
            val audioRoute = AudioRoute.AUDIO_ROUTE_SPEAKERPHONE
            engine.setDefaultAudioRoute(audioRoute)
            Log.d("RTCEngineWrapper", "joinRoom: 默认音频路由已设为扬声器（SPEAKERPHONE）")
            val room = engine.createRTCRoom(roomId)
            // 注册房间事件回调
            if (room != null) {
                // Requires ChatRoomHolder.listener to be set, because the !! throws otherwise. Its
                // roomHandler then receives this room's events.
                room.setRTCRoomEventHandler(ChatRoomHolder.listener!!.roomHandler)
                val userInfo = UserInfo(uid, "")
                val config = RTCRoomConfig(
                    ChannelProfile.CHANNEL_PROFILE_MEETING_ROOM,
                    null, true, false, true, true)
                val ret = room.joinRoom(token, userInfo, true, config)
                // 同步返回值判断（joinRoom 本身失败时立即触发失败回调）
                if (ret != 0) {
                    // A non-zero return is handled right away. The failure is posted with
                    // runOnUiThread to the activity held by the listener, using RoomActionRunnable
                    // code 8.
                    Log.e("RTCEngineWrapper", "joinRoom failed: ret=$ret")
                    val listener = ChatRoomHolder.listener
                    if (listener != null) {
                        Log.e("RoomActivity", "onJoinFailed: joinRoom 返回非 0，code=$ret")
                        val activity = listener.activity
                        activity.runOnUiThread(RoomActionRunnable(activity, 8))
                    }
                }
            }
            // Assigned even when createRTCRoom returned null. refreshRoomToken and onDestroy reach
            // the room only through ?., so a null room is tolerated there.
            ChatRoomHolder.room = room
        }
        // Runs whether or not the join succeeded. onDestroy stops this same service class.
        ContextCompat.startForegroundService(this, Intent(this, RTCCallService::class.java))

        // Clearing first means a repeated join never keeps earlier members. The local user becomes
        // the only entry in both adapters.
        val self = MeetingUser(uid, nick, true, false)
        participants.clear()
        participants.add(self)
        videoGridAdapter.submitList(participants.toList())
        userListAdapter.submitList(participants.toList())

        // 启动通话时长计时器
        joinedAtMillis = SystemClock.elapsedRealtime()
        durationTicker = DurationTicker(this)
        // The first tick runs about 1000 ms after joinedAtMillis. With joinedAtMillis = 100000,
        // that is at about 101000 on the elapsedRealtime clock.
        binding.tvDuration.postDelayed(durationTicker!!, 1000L)

        // 默认摄像头关闭
        binding.btnCamera.setImageResource(R.drawable.ic_cam_off)
        // Matches the default cameraOn = false, so the button and the state agree before the first
        // toggle.
        binding.tvCameraLabel.setText(R.string.cam_off)

        // 启动心跳
        val hbTask = HeartbeatTask(uid, nick)
        heartbeatTask = hbTask
        // Posted on binding.root. onDestroy removes it from that same view, so the two must stay
        // on the same view.
        binding.root.postDelayed(hbTask, 1000L)
    }

    // ── 屏幕共享 UI 更新 ────────────────────────────────────────

    fun updateScreenShareUi(sharing: Boolean) {
        // The flag is updated before any visuals, so code that reads screenSharing afterwards sees
        // the new state.
        screenSharing = sharing
        val tintColorRes = if (sharing) R.color.accent_amber else R.color.text_on_dark
        val tintColor = ContextCompat.getColor(this, tintColorRes)
        binding.btnScreenShare.setColorFilter(tintColor)
        binding.tvScreenShareLabel.setTextColor(tintColor)

        binding.tvScreenShareLabel.setText(
            if (sharing) R.string.status_sharing else R.string.btn_screen_share
        )

        // 背景：共享中显示琥珀色圆，未共享显示水波纹
        binding.btnScreenShare.background = if (sharing) {
            // While sharing, a solid oval in the active-share colour replaces the button
            // background.
            GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ContextCompat.getColor(this@RoomActivity, R.color.screen_share_active_bg))
            }
        } else {
            val typedValue = TypedValue()
            // Resolving with resolveRefs = true yields the drawable's resourceId, which is then
            // loaded as the theme's borderless ripple.
            theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)
            ContextCompat.getDrawable(this, typedValue.resourceId)
        }
    }

    // ── 通用确认弹窗（房间模块辅助方法） ─────────────────────
    fun showConfirmDialog(
        iconRes: Int,
        iconColorRes: Int,
        title: String,
        message: String,
        positiveText: String,
        positiveColorRes: Int,
        onConfirm: () -> Unit
    ): AlertDialog {
        // Inflated without a parent, so the root's layout params are ignored and the dialog's
        // setView decides the size.
        val dialogView = layoutInflater.inflate(R.layout.dialog_confirm, null)
        val dialog = AlertDialog.Builder(this, R.style.Theme_jkpc_TransparentDialog)
            .setView(dialogView)
            .create()
        // The transparent window lets the layout's own shape show instead of the default dialog
        // frame. window is null-safe in case no window exists yet.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val tvTitle = dialogView.findViewById<TextView>(R.id.tv_title)
        val tvMessage = dialogView.findViewById<TextView>(R.id.tv_message)
        val btnCancel = dialogView.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_cancel)
        val btnConfirm = dialogView.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_confirm)
        val ivIcon = dialogView.findViewById<ImageView>(R.id.iv_icon)
        val flIconBg = dialogView.findViewById<FrameLayout>(R.id.fl_icon_bg)

        // 设置图标
        ivIcon.setImageResource(iconRes)
        val iconColor = ContextCompat.getColor(this, iconColorRes)
        ivIcon.setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN)
        
        val iconBgDrawable = android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.OVAL
            // Keeps the icon's RGB and replaces its alpha byte with 0x26. For example, 0xFFE53935
            // becomes 0x26E53935, a faint tint of the same hue.
            setColor((iconColor and 0x00FFFFFF) or 0x26000000)
        }
        flIconBg.background = iconBgDrawable

        tvTitle.text = title
        tvMessage.text = message
        btnConfirm.text = positiveText
        btnConfirm.backgroundTintList = android.content.res.ColorStateList.valueOf(ContextCompat.getColor(this, positiveColorRes))

        btnCancel.setOnClickListener { dialog.dismiss() }
        btnConfirm.setOnClickListener {
            dialog.dismiss()
            // The dialog is dismissed before onConfirm runs, so a callback that finishes the
            // activity does so with no dialog attached.
            onConfirm()
        }

        dialog.show()
        // Returns the dialog already shown, so a caller such as showLeaveDialog can keep it and
        // check isShowing later.
        return dialog
    }

    // ── 摄像头控制 ────────────────────────────────────────────

    fun toggleCamera() {
        cameraOn = !cameraOn
        // The engine is told before the UI changes. When turning off, the local grid cell's view
        // is also cleared below.
        ChatRoomHolder.setCameraEnabled(cameraOn)
        binding.btnCamera.setImageResource(if (cameraOn) R.drawable.ic_cam_on else R.drawable.ic_cam_off)
        binding.tvCameraLabel.setText(if (cameraOn) R.string.cam_on else R.string.cam_off)
        if (!cameraOn) {
            // If no grid cell exists for the local uid, nothing is cleared and only the flag,
            // engine and button change.
            val cell = videoGridAdapter.findVideoCell(localUid)
            if (cell != null) {
                ChatRoomHolder.clearLocalView(cell)
            }
        }
        // If the local user is not in participants (for example before joinRoom), the lists are
        // not resubmitted.
        val index = participants.indexOfFirst { it.uid == localUid }
        if (index >= 0) {
            participants[index] = participants[index].copy(isVideoOn = cameraOn)
            videoGridAdapter.submitList(participants.toList())
            userListAdapter.submitList(participants.toList())
        }
    }

    // ── 退出确认 ────────────────────────────────────────────

    // 退出确认弹窗缓存，避免重复创建
    var leaveDialog: AlertDialog? = null

    fun showLeaveDialog() {
        // 幂等保护：防止重复点击挂断/返回键导致重复弹出
        if (leaveDialog?.isShowing == true) return
        val title = getString(R.string.btn_leave)
        val message = if (adminToken != null) getString(R.string.confirm_leave_admin) else getString(R.string.confirm_leave)
        val positiveText = getString(R.string.btn_leave)
        // Only finish() runs on confirm. All teardown (room, engine, service, host room deletion)
        // then happens in onDestroy.
        leaveDialog = showConfirmDialog(R.drawable.ic_call_end, R.color.brand_red, title, message, positiveText, R.color.brand_red) { 
            finish() 
        }
    }

    // ── 用户列表面板 ──────────────────────────────────────────

    fun toggleUserListPanel() {
        val panel = binding.cvUserListPanel
        if (panel.visibility == View.VISIBLE) {
            // When hiding, the panel slides right by its own width and fades over 200 ms. It
            // becomes GONE only in the end action, so the animation stays visible.
            panel.animate().translationX(panel.width.toFloat()).alpha(0f).setDuration(200L)
                .withEndAction { panel.visibility = View.GONE }.start()
            // The touch overlay is visible only while the panel is open. Its click listener uses
            // RoomControlClickListener code 7.
            binding.vTouchOverlay.visibility = View.GONE
        } else {
            // When showing, the panel starts off to the right with alpha 0 and slides in. If it
            // has never been laid out, its width is 0 and it only fades in.
            panel.translationX = panel.width.toFloat()
            panel.alpha = 0f
            panel.visibility = View.VISIBLE
            panel.animate().translationX(0f).alpha(1f).setDuration(200L).start()
            binding.vTouchOverlay.visibility = View.VISIBLE
        }
    }

    fun updateLockIcon() {
        binding.ivLockIcon.visibility =
            if (roomLocked) android.view.View.VISIBLE else android.view.View.GONE
    }

    // ── 成员状态同步 ───────────────────────────────────────────

    fun updateUserNickname(uid: String, nickname: String) {
        // An unknown uid is ignored, and nothing is resubmitted.
        val index = participants.indexOfFirst { it.uid == uid }
        if (index >= 0) {
            participants[index] = participants[index].copy(nickname = nickname)
            videoGridAdapter.submitList(participants.toList())
            userListAdapter.submitList(participants.toList())
        }
    }

    fun updateUserVideoState(uid: String, errorMessage: String?, isCameraOn: Boolean, isHost: Boolean) {
        // Only isVideoOn is taken from the arguments. An unknown uid is ignored.
        val index = participants.indexOfFirst { it.uid == uid }
        if (index >= 0) {
            participants[index] = participants[index].copy(
                isVideoOn = isCameraOn
            )
            videoGridAdapter.submitList(participants.toList())
            userListAdapter.submitList(participants.toList())
        }
    }

    // ── UI 辅助 ───────────────────────────────────────────────

    override fun onBackPressed() { showLeaveDialog() }

    /**
     * Delegates to the companion version with this activity.
     */
    fun onRoomEnded(isKick: Boolean) = onRoomEnded(this, isKick)

    fun stopScreenShare() = stopScreenShare(this)

    /** Updates a buffered chat message (RoomChatHandler kind 4). */
    fun updateChatItem(message: ChatMessage) = RoomChatHandler(this, 4).handleChatMessage(message)

    /** The room token is about to expire: gets a fresh one from the backend for the joined room. */
    suspend fun refreshRoomToken() {
        try {
            // Only the network call runs on the IO dispatcher. updateToken runs back on the
            // caller's context once the response arrives.
            val resp = withContext(Dispatchers.IO) {
                ApiClient.service().refreshToken(TokenRefreshRequest(roomId, localUid))
            }
            val token = resp.data?.token
            // A missing token or a null room leaves the room on its current token.
            if (token != null) ChatRoomHolder.room?.updateToken(token)
        } catch (e: Exception) {
            // Any failure is only logged, and the room keeps its old token.
            Log.w("RoomActivity", "refreshToken failed", e)
        }
    }

    override fun onDestroy() {
        // super.onDestroy runs first. The cleanup below still uses binding, which is safe because
        // the view objects remain reachable.
        super.onDestroy()

        // 停止计时器
        durationTicker?.let { binding.tvDuration.removeCallbacks(it) }
        // Cleared so that no stale ticker reference remains after removal.
        durationTicker = null
        // 停止心跳
        heartbeatTask?.let { binding.root.removeCallbacks(it) }
        heartbeatTask = null
        // 清理聊天暂存文件
        val context = applicationContext
        try {
            val dir = File(context.filesDir, "chat_pending")
            // listFiles returns null when the folder is missing, so nothing happens then. Only
            // top-level entries are deleted, and dir.delete fails quietly if anything remains.
            dir.listFiles()?.forEach { it.delete() }
            dir.delete()
        } catch (e: Exception) {
            Log.w("ChatDialog", "wipePendingFiles: " + e.message)
        }
        // 房主退出时在应用级协程作用域中删除房间
        val authHeader = adminToken
        // Deletion runs only for a host with a non-empty room id. It uses the application scope,
        // so it outlives this activity. Its errors are swallowed.
        if (authHeader != null) {
            val id = roomId.takeIf { it.isNotEmpty() }
            if (id != null) {
                MainApplication.instance.scope.launch(Dispatchers.IO) {
                    try {
                        ApiClient.deleteRoom(id, authHeader)
                    } catch (_: Exception) {}
                }
            }
        }

        // The room leaves before it is destroyed and cleared from the holder. The engine is
        // released only after that, below.
        ChatRoomHolder.room?.leaveRoom()
        ChatRoomHolder.room?.destroy()
        ChatRoomHolder.room = null
        // 重置昵称并释放引擎
        ChatRoomHolder.nickname = ""
        ChatRoomHolder.destroyEngine()
        // Stops the service started by joinRoom.
        stopService(Intent(this, RTCCallService::class.java))
    }

    // ── 工具 ─────────────────────────────────────────────────

    /** dp 转 px */
    fun dpToPx(dp: Int): Int {
        // The result is truncated, not rounded. At a density of 2.625, 16 dp gives 42.0, so 42 px;
        // 7 dp gives 18.375, so 18 px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /** Adds or replaces a chat message in the buffer (RoomChatHandler kind 3). */
        fun appendChat(activity: RoomActivity, message: ChatMessage) =
            RoomChatHandler(activity, 3).handleChatMessage(message)

        /** Brings the pager back to the page last selected. */
        @JvmStatic
        fun restoreCurrentPage(activity: RoomActivity) {
            // Sets the pager back to the page stored in currentPage.
            activity.binding.vpVideo.currentItem = activity.currentPage
        }

        /** 停止屏幕共享并恢复本地视频 */
        fun stopScreenShare(activity: RoomActivity){
            Log.d("RoomActivity", "toggleScreenShare: 停止屏幕共享")

            // 1. 更新屏幕共享 UI
            activity.updateScreenShareUi(sharing = false)

            // 2. 清理本地视频格
            val cell = activity.videoGridAdapter.findVideoCell(activity.localUid)
            // The local cell is cleared before the camera is reset, so nothing stays bound to the
            // old local view.
            Log.d("RoomActivity", "toggleScreenShare(停止): localCell=$cell")
            if (cell != null) {
                ChatRoomHolder.clearLocalView(cell)
            }

            // 3. 用 activity context 重置摄像头
            if (activity.cameraOnBeforeShare) {
                // The camera was on before sharing, so it is reset with the follow-up
                // RoomActivityAction code 1.
                ChatRoomHolder.resetCamera(activity, RoomActivityAction(activity, 1))
            } else {
                ChatRoomHolder.resetCamera(activity, null)
                // The camera was off before sharing, so it is reset without a follow-up and the
                // local flag is kept off.
                activity.cameraOn = false
            }
        }
        // ── 房间销毁 ────────────────────────────────────────────────

        /**
         * 房间已结束或被房主移出：提示后延迟关闭 Activity。
         */
        fun onRoomEnded(activity: RoomActivity, isKick: Boolean) {
            // Once the activity is finishing or destroyed, this returns early, so a second end or
            // kick event shows no extra toast and schedules no extra finish.
            if (activity.isFinishing || activity.isDestroyed) return

            // 展示解散或被移出的提示
            val message = if (isKick) R.string.kicked_by_host else R.string.room_closed_by_host
            Toast.makeText(
                activity,
                message,
                Toast.LENGTH_LONG
            ).show()

            // 延迟后关闭
            activity.binding.root.postDelayed({
                // The 1500 ms delay leaves the long toast on screen for a moment before the
                // activity closes.
                activity.finish()
            }, 1500L)
        }

        /**
         * 删除本地媒体文件，释放私有存储空间。
         * 只对本端发出的消息执行，且对内容 URI（content://）跳过。
         */
        @JvmStatic
        fun deleteLocalMediaFile(msg: ChatMessage) {
            // A message without a local URI has no file here, so it returns at once.
            val localUriStr = msg.localUri ?: return
            // Only this device's own messages that are no longer UPLOADING have their files removed.
            if (!msg.isMe || msg.status == ChatMessage.MessageStatus.UPLOADING) return
            // 跳过 content:// URI（非本 App 私有存储）
            if (!localUriStr.startsWith("file://")) return
            try {
                val path = Uri.parse(localUriStr).path ?: return
                File(path).takeIf { it.exists() }?.delete()
            } catch (_: Exception) {}
        }
    }
}
