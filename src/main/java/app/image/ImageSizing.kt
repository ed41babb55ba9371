package app.image

/** Decode sample sizes for the chat's images. */
object ImageSizing {

    /**
     * The largest power of two that still leaves the longer side at least maxSide, e.g. 4000 px
     * with maxSide 1920 gives 2; images already within maxSide give 1.
     */
    @JvmStatic
    fun calculateInSampleSize(width: Int, height: Int, maxSide: Int): Int {
        val longer = maxOf(width, height)
        var sampleSize = 1
        while (longer / (sampleSize * 2) >= maxSide) sampleSize *= 2
        return sampleSize
    }
}
