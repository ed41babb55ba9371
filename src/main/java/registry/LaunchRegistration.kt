package registry

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract
import androidx.arch.core.util.Function
import androidx.activity.result.ActivityResultRegistry
import androidx.fragment.app.Fragment
import sheet.PreAttachListener
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Registers the fragment's launcher with the host activity's result registry once the fragment
 * attaches; the registered launcher goes into launcherRef and unregisters with the fragment.
 */
class LaunchRegistration(
    private val fragment: Fragment,
    private val registryHolder: Function<Void?, ActivityResultRegistry>,
    private val launcherRef: AtomicReference<Any?>,
    private val contract: ActivityResultContract<Intent, ActivityResult>,
    private val callback: ActivityResultCallback<ActivityResult>
) : PreAttachListener {

    override fun register() {
        val key = "fragment_chat_rq#" + nextKey.getAndIncrement()
        launcherRef.set(registryHolder.apply(null).register(key, fragment, contract, callback))
    }

    companion object {
        private val nextKey = AtomicInteger()
    }
}
