/*
 * Declares the backend's Retrofit suspend calls; ApiClient hands out the built instances. Each
 * call returns the ApiResponse envelope, so callers check its code, except for HTTP failures such
 * as a 401, which Retrofit throws as HttpException. Calls that take an Authorization header take
 * it as their first parameter. Chat clearing and kicking carry no header and instead name the
 * acting uid in the body.
 */
package telrenix

import com.dorvorix.qotfxj1.model.ChatClearRequest
import com.dorvorix.qotfxj1.model.HostLoginRequest
import com.dorvorix.qotfxj1.model.HostLoginResponse
import com.dorvorix.qotfxj1.model.KickUserRequest
import com.dorvorix.qotfxj1.model.RoomCloseRequest
import com.dorvorix.qotfxj1.model.RoomCreateRequest
import com.dorvorix.qotfxj1.model.RoomIdResponse
import com.dorvorix.qotfxj1.model.RoomLockData
import com.dorvorix.qotfxj1.model.RoomLockRequest
import com.dorvorix.qotfxj1.model.TokenRefreshRequest
import com.dorvorix.qotfxj1.model.TokenRequest
import com.dorvorix.qotfxj1.model.TokenResponse
import com.dorvorix.qotfxj1.model.UploadResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * The backend's HTTP calls. Host calls carry "Bearer <token>" from hostLogin; a bad token is
 * an HTTP 401, every other refusal a non-zero code.
 */
interface ApiService {

    /**
     * The one host-side call with no Authorization header.
     */
    @POST("api/host/login")
    suspend fun hostLogin(@Body request: HostLoginRequest): ApiResponse<HostLoginResponse>

    /**
     * ApiClientTest expects a six-digit room id in data.roomId. A second create with the same
     * bearer returns that first room's id.
     */
    @POST("api/rooms")
    suspend fun createRoom(
        @Header("Authorization") authorization: String,
        @Body request: RoomCreateRequest
    ): ApiResponse<RoomIdResponse>

    /**
     * Takes the room in the body, unlike deleteRoom, which puts the id in the path.
     */
    @POST("api/rooms/close")
    suspend fun closeRoom(
        @Header("Authorization") authorization: String,
        @Body request: RoomCloseRequest
    ): ApiResponse<Any?>

    /**
     * Once this succeeds, token requests for the room get code 1004 in ApiClientTest.
     */
    @DELETE("api/rooms/{roomId}")
    suspend fun deleteRoom(
        @Header("Authorization") authorization: String,
        @Path("roomId") roomId: String
    ): ApiResponse<Any?>

    /**
     * One call both locks and unlocks, by the flag in the request; data reports the resulting
     * locked state.
     */
    @POST("api/rooms/lock")
    suspend fun lockRoom(
        @Header("Authorization") authorization: String,
        @Body request: RoomLockRequest
    ): ApiResponse<RoomLockData>

    /** A guest's token for the room under the nickname. */
    @POST("api/token")
    suspend fun fetchRoomToken(@Body request: TokenRequest): ApiResponse<TokenResponse>

    /** The host's token for its own room. */
    @POST("api/token")
    suspend fun fetchRoomToken(
        @Header("Authorization") authorization: String,
        @Body request: TokenRequest
    ): ApiResponse<TokenResponse>

    /**
     * Sent without an Authorization header.
     */
    @POST("api/token/refresh")
    suspend fun refreshToken(@Body request: TokenRefreshRequest): ApiResponse<TokenResponse>

    /**
     * The uid in the body must be the host's; ApiClientTest expects 1009 with a message when a
     * guest's uid is sent.
     */
    @POST("api/rooms/{roomId}/chat/clear")
    suspend fun clearChat(
        @Path("roomId") roomId: String,
        @Body request: ChatClearRequest
    ): ApiResponse<Any?>

    /**
     * The body holds the host uid first and the uid to remove second; the removed user's later
     * token requests get 1008.
     */
    @POST("api/rooms/{roomId}/kick")
    suspend fun kickUser(
        @Path("roomId") roomId: String,
        @Body request: KickUserRequest
    ): ApiResponse<Any?>

    /**
     * Used through ApiClient.uploadService, not the room instance; data.url is a path under
     * /uploads/ that UrlConfig.resolveUrl turns into a full URL.
     */
    @Multipart
    @POST("api/upload")
    suspend fun upload(@Part file: MultipartBody.Part): ApiResponse<UploadResponse>
}
