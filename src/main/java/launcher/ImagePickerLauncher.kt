/*
 * Defers each launch to the launcher held in launcherRef, which the registration fills; unregister
 * empties that reference, so a later launch fails.
 */
package launcher

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import java.util.concurrent.atomic.AtomicReference

/**
 * The chat's image-picker launcher: forwards to the launcher registered with the host activity
 * (set into launcherRef when the fragment attaches).
 */
class ImagePickerLauncher(
    private val fragment: Fragment,
    private val launcherRef: AtomicReference<Any?>,
    private val contract: ActivityResultContract<Intent, ActivityResult>
) : ActivityResultLauncher<Intent>() {

    @Suppress("UNCHECKED_CAST")
    override fun launch(input: Intent, options: ActivityOptionsCompat?) {
        // Null before registration, and again after unregister; launching then throws instead of
        // silently doing nothing.
        val launcher = launcherRef.get() as ActivityResultLauncher<Intent>?
            ?: throw IllegalStateException("Operation cannot be started before fragment $fragment is in created state")
        launcher.launch(input, options)
    }

    /**
     * getAndSet(null) hands the registered launcher to only one unregister call; a second call
     * finds null and does nothing.
     */
    override fun unregister() {
        (launcherRef.getAndSet(null) as ActivityResultLauncher<*>?)?.unregister()
    }

    override fun getContract(): ActivityResultContract<Intent, *> = contract
}
