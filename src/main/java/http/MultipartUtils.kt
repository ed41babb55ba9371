package http

import okhttp3.MultipartBody
import okhttp3.RequestBody

object MultipartUtils {

    /** The upload's form part: field "file" with the file's name. */
    @JvmStatic
    fun createPart(fileName: String, body: RequestBody): MultipartBody.Part =
        MultipartBody.Part.createFormData("file", fileName, body)
}
