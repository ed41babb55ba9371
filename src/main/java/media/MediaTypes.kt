package media

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

object MediaTypes {

    /** The media type; throws IllegalArgumentException for a malformed one. */
    @JvmStatic
    fun parse(value: String): MediaType = value.toMediaType()
}
