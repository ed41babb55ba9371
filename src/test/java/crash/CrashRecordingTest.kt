/*
 * Throws an uncaught exception on a plain worker thread and checks the crash record left behind.
 * There must be exactly one folder under CrashUtils.getCrashRoot, holding a lock file and
 * crash.json. The report's event_id equals the folder name, and thread names the worker. The
 * top-level crash_cost is extra.crash_cost divided by 1000 with integer division, for example 2345
 * gives 2.
 */
package crash

import com.voicecall.app.MainApplication
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.CrashUtils

@RunWith(RobolectricTestRunner::class)
class CrashRecordingTest {
    @Test
    fun uncaughtCrashOnAppThreadIsRecordedInItsFolder() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val worker = Thread({ throw IllegalStateException("boom in worker") }, "worker")
        worker.start()
        // The uncaught handler runs on the dying thread, so after join the folder already exists
        // when it is listed.
        worker.join()

        val dirs = CrashUtils.getCrashRoot(app).listFiles()!!
        assertEquals(1, dirs.size)
        assertTrue(File(dirs[0], "lock").isFile)
        val report = JSONObject(File(dirs[0], "crash.json").readText())
        assertEquals(dirs[0].name, report.getString("event_id"))
        assertEquals("worker", report.getString("thread"))
        assertTrue(report.getString("stack").contains("IllegalStateException: boom in worker"))
        assertEquals("normal", report.getString("crash_type"))
        assertEquals(report.getString("crash_cost"), (report.getJSONObject("extra").getString("crash_cost").toLong() / 1000).toString())
    }
}
