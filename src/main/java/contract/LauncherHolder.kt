package contract

import androidx.activity.result.ActivityResultRegistry
import androidx.arch.core.util.Function
import androidx.fragment.app.Fragment

/** Gives the result registry of the activity hosting the fragment; launchers register there. */
class LauncherHolder(private val fragment: Fragment) : Function<Void?, ActivityResultRegistry> {
    override fun apply(input: Void?): ActivityResultRegistry = fragment.requireActivity().activityResultRegistry
}
