/*
 * Draws video by putting a fresh TextureView in a container and binding it to ChatRoomHolder's
 * engine, remembering which container holds each stream so unbind can release it; the setup calls
 * return unchanged when the engine is null. Screen share start and stop drive both the engine's
 * capture and the room's publishing.
 */
package rtc

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ss.bytertc.engine.VideoCanvas

/** The video and screen half of ChatRoomHolder: render views in containers, and screen sharing. */
object RtcManager {
    /** The container the local preview was last put in. */
    @JvmStatic
    var localContainer: FrameLayout? = null

    /**
     * Stream id to its container; binding a stream to another container replaces its entry.
     */
    private val remoteContainers = HashMap<String, FrameLayout>()

    @JvmStatic
    fun setupLocalVideo(container: FrameLayout, mirror: Boolean) {
        val engine = ChatRoomHolder.engine ?: return
        val view = newRenderView(container)
        engine.setLocalVideoMirror(mirror)
        // The local view is always cropped to fill, while remote views take the caller's render
        // mode.
        engine.setLocalVideoCanvas(VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN))
        localContainer = container
    }

    @JvmStatic
    fun setupRemoteVideo(streamId: String, container: FrameLayout, renderMode: Int) {
        val engine = ChatRoomHolder.engine ?: return
        val view = newRenderView(container)
        engine.setRemoteVideoCanvas(streamId, VideoCanvas(view, renderMode))
        remoteContainers[streamId] = container
    }

    /** Unbinds whatever streams are drawn in the container. */
    @JvmStatic
    fun unbind(container: FrameLayout) {
        val engine = ChatRoomHolder.engine
        // filterValues builds a new map, so removing from remoteContainers while going over its
        // keys is allowed.
        remoteContainers.filterValues { it === container }.keys.forEach {
            engine?.setRemoteVideoCanvas(it, null)
            remoteContainers.remove(it)
        }
        // Identity check: only the very container that last got the local preview clears it.
        if (localContainer === container) {
            engine?.setLocalVideoCanvas(null)
            localContainer = null
        }
    }

    /** Consent given: captures the screen and publishes it (a failure reaches the listener). */
    @JvmStatic
    fun startScreenCapture(activity: Activity, resultCode: Int, data: Intent) {
        Log.d("RTCEngineWrapper", "startScreenCapture: resultCode=$resultCode")
        ChatRoomHolder.engine?.startScreenCapture(data)
        ChatRoomHolder.room?.publishScreen(true)
    }

    @JvmStatic
    fun stopScreenCapture() {
        ChatRoomHolder.engine?.stopScreenCapture()
        ChatRoomHolder.room?.publishScreen(false)
    }

    private fun newRenderView(container: FrameLayout): TextureView {
        val view = TextureView(container.context)
        // Any earlier view in the container is dropped first, so a cell holds a single render
        // view.
        container.removeAllViews()
        container.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return view
    }
}
