package testing

import com.dorvorix.qotfxj1.model.HostLoginRequest
import com.dorvorix.qotfxj1.model.RoomCloseRequest
import com.dorvorix.qotfxj1.model.RoomCreateRequest
import telrenix.ApiClient
import telrenix.IpEntry
import telrenix.UrlConfig
import java.io.File

/**
 * Runs the backend stand-in (stubs/backend/server.py) for tests: one process per test JVM, on a
 * free port, and points the app at it through the settings `backend.url` and
 * `backend.backupIps` (and UrlConfig's active lines). Its state (accounts, rooms, kicks) lasts
 * until stop() or the end of the JVM, so tests should not count on a fresh backend: a host
 * account may already have a room (code 1005). Its request log goes to target/backend-standin.log.
 */
object BackendStandIn {

    private const val PROCESS_KEY = "backend.standin.process"

    /** Starts the stand-in unless it already runs; returns its base URL "http://127.0.0.1:<port>/". */
    @JvmStatic
    @Synchronized
    fun start(): String {
        // Kept in the system properties so that every Robolectric sandbox sees the one process.
        val running = System.getProperties()[PROCESS_KEY] as Process?
        if (running == null || !running.isAlive) {
            val script = File("stubs/backend/server.py").absoluteFile
            // A restart takes the same port again, so clients built earlier still reach it.
            val port = System.getProperty("backend.standin.port") ?: "0"
            val process = ProcessBuilder("python3", script.path, port, "--exit-on-stdin-eof")
                .redirectError(File("target/backend-standin.log").absoluteFile)
                .start()
            val line = process.inputStream.bufferedReader().readLine()
                ?: error("backend stand-in did not start, see target/backend-standin.log")
            val url = line.substringAfter("listening on ")
            System.setProperty("backend.url", url)
            System.setProperty("backend.standin.port", url.trimEnd('/').substringAfterLast(':'))
            System.setProperty("backend.backupIps", "127.0.0.1:" + System.getProperty("backend.standin.port"))
            System.getProperties()[PROCESS_KEY] = process
            if (running == null) Runtime.getRuntime().addShutdownHook(Thread { stop() })
        }
        UrlConfig.activeIps = listOf(IpEntry("127.0.0.1", System.getProperty("backend.standin.port").toInt()))
        return System.getProperty("backend.url")
    }

    /** The host [account]'s "Bearer <token>". */
    suspend fun login(account: String): String =
        "Bearer " + ApiClient.service().hostLogin(HostLoginRequest(account)).data!!.token

    /** The host's room, made fresh (an older one is closed first). */
    suspend fun freshRoom(bearer: String, name: String = "会议"): String {
        val api = ApiClient.service()
        val first = api.createRoom(bearer, RoomCreateRequest(name))
        if (first.code != 1005) return first.data!!.roomId
        api.closeRoom(bearer, RoomCloseRequest(first.data!!.roomId))
        return api.createRoom(bearer, RoomCreateRequest(name)).data!!.roomId
    }

    /** Stops the process. The settings keep pointing at its port, never at the real backend. */
    @JvmStatic
    @Synchronized
    fun stop() {
        val process = System.getProperties().remove(PROCESS_KEY) as Process? ?: return
        process.destroy()
        process.waitFor()
    }
}
