/*
 * Checks ImageFailoverInterceptor by placing it before a final interceptor that answers each
 * host:port from a table and records the lines tried and the Host header sent. For /uploads/
 * requests the expected order is the requested host, then each UrlConfig.activeIps entry, then the
 * backend base URL. The first answer below 500 ends the search. Other paths go through once.
 */
package backend

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import telrenix.ImageFailoverInterceptor
import telrenix.IpEntry
import telrenix.UrlConfig
import config.BackendUrl
import java.io.IOException

/** The lines answer from a fake last interceptor (code per "host:port", or an IOException); nothing goes on the wire. */
@RunWith(RobolectricTestRunner::class)
class ImageFailoverInterceptorTest {

    /**
     * activeIps is global state; load() overwrites it, so it is captured here and put back after
     * each test.
     */
    private val savedIps = UrlConfig.activeIps
    private val tried = mutableListOf<String>()
    private val hostHeaders = mutableListOf<String?>()

    @After
    fun restore() {
        UrlConfig.activeIps = savedIps
    }

    private fun load(url: String, codes: Map<String, Int>): Response {
        UrlConfig.activeIps = listOf(IpEntry("10.9.0.1", 81), IpEntry("10.9.0.2", 82))
        val lines = Interceptor { chain ->
            val u = chain.request().url
            val key = "${u.host}:${u.port}"
            tried += key
            hostHeaders += chain.request().header("Host")
            // A line with no code in the map throws IOException, as if unreachable.
            val code = codes[key] ?: throw IOException("down: $key")
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(code).message("x").body("$key".toResponseBody()).build()
        }
        val client = OkHttpClient.Builder().addInterceptor(ImageFailoverInterceptor()).addInterceptor(lines).build()
        return client.newCall(Request.Builder().url(url).build()).execute()
    }

    /**
     * The base URL's host:port, expected as the last line tried.
     */
    private val baseKey: String
        get() = BackendUrl.baseUrl('/').toHttpUrl().let { "${it.host}:${it.port}" }

    @Test
    fun requestBaseFirstThenIpsAndFirstNon5xxWins() {
        // The 503 from the requested host moves on to the first backup. Its 404 is not 5xx, so it
        // is returned and the second backup is never tried; the query survives the rewrite.
        val resp = load("http://10.9.9.9:90/uploads/a.jpg?w=1", mapOf("10.9.9.9:90" to 503, "10.9.0.1:81" to 404))
        assertEquals(404, resp.code)
        assertEquals(listOf("10.9.9.9:90", "10.9.0.1:81"), tried)
        // The attempt on the first backup must carry the Host header value image-host.example.
        assertEquals("image-host.example", hostHeaders[1])
        assertEquals("w=1", resp.request.url.query)
    }

    @Test
    fun all5xxGiveTheLastOneAfterEveryLine() {
        // When every line gives 5xx, all four are tried and the last answer, 504 from the base
        // URL, is returned.
        val codes = mapOf("10.9.9.9:90" to 500, "10.9.0.1:81" to 502, "10.9.0.2:82" to 503, baseKey to 504)
        val resp = load("http://10.9.9.9:90/uploads/a.jpg", codes)
        assertEquals(listOf("10.9.9.9:90", "10.9.0.1:81", "10.9.0.2:82", baseKey), tried)
        assertEquals(504, resp.code)
    }

    @Test
    fun allFailingThrows() {
        try {
            load("http://10.9.9.9:90/uploads/a.jpg", emptyMap())
            fail("no exception")
        } catch (e: IOException) {
            // All four lines were tried, each throwing, before the IOException reached the caller.
            assertEquals(4, tried.size)
        }
    }

    @Test
    fun otherPathsGoStraightThrough() {
        // An /api/ path gets its 500 back untouched, after a single try.
        val resp = load("http://10.9.9.9:90/api/x", mapOf("10.9.9.9:90" to 500))
        assertEquals(500, resp.code)
        assertEquals(listOf("10.9.9.9:90"), tried)
    }
}
