package telrenix

import app.core.ClientFactory

/**
 * The app's ApiService instances, built once by ClientFactory: short timeouts for the room
 * calls, long ones (with a 120 s cap) for uploads.
 */
object ApiClient {

    @Suppress("UNCHECKED_CAST")
    @JvmField
    val roomInstance: Lazy<ApiService> = lazy(ClientFactory.roomApiFactory as () -> ApiService)

    @Suppress("UNCHECKED_CAST")
    private val uploadInstance: Lazy<ApiService> = lazy(ClientFactory.uploadApiFactory as () -> ApiService)

    /** The upload service. */
    val uploadService: ApiService
        get() = uploadInstance.value

    fun service(): ApiService = roomInstance.value

    suspend fun deleteRoom(roomId: String, authorization: String) =
        service().deleteRoom(authorization, roomId)
}
