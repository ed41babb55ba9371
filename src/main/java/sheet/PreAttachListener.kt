package sheet

/** Work queued before the fragment is attached (an activity-result registration). */
fun interface PreAttachListener {
    fun register()
}
