package backend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import telrenix.IpEntry
import telrenix.UrlConfig
import config.BackendUrl

@RunWith(RobolectricTestRunner::class)
class UrlConfigTest {

    /**
     * Read when the test instance is built, before any test changes the list, so restore() can put
     * that earlier list back.
     */
    private val savedIps = UrlConfig.activeIps

    @After
    fun restore() {
        UrlConfig.activeIps = savedIps
        // -1 means no entry is selected. Resetting it keeps a selection from leaking into later
        // tests.
        UrlConfig.activeIndex = -1
    }

    @Test
    fun withoutActiveLineTheBaseUrlServes() {
        UrlConfig.activeIndex = -1
        val base = BackendUrl.baseUrl('/')
        assertEquals(base, UrlConfig.currentBaseUrl())
        assertEquals("$base/uploads/a.jpg", UrlConfig.resolveUrl("/uploads/a.jpg"))
        assertEquals("$base/uploads/a.jpg", UrlConfig.resolveUrl("https://other.example/uploads/a.jpg"))
    }

    @Test
    fun activeLineReplacesThePartBeforeUploads() {
        UrlConfig.activeIps = listOf(IpEntry("10.1.2.3", 81), IpEntry("10.1.2.4", 82))
        UrlConfig.activeIndex = 1
        assertEquals("http://10.1.2.4:82", UrlConfig.currentBaseUrl())
        assertEquals("http://10.1.2.4:82/uploads/b.png?w=1", UrlConfig.resolveUrl("https://x.example/uploads/b.png?w=1"))
        assertEquals("http://10.1.2.4:82/uploads/b.png", UrlConfig.resolveUrl("/uploads/b.png"))
        // No /uploads/ in a full URL, or a blank one: unchanged.
        assertEquals("https://x.example/a.png", UrlConfig.resolveUrl("https://x.example/a.png"))
        assertEquals(" ", UrlConfig.resolveUrl(" "))
    }

    @Test
    fun noLinesFallBackToTheBaseUrl() {
        UrlConfig.activeIps = emptyList()
        // Index 0 lies past the end of an empty list, and the test expects a fallback to the base
        // URL rather than an exception.
        UrlConfig.activeIndex = 0
        assertEquals(BackendUrl.baseUrl('/'), UrlConfig.currentBaseUrl())
    }
}
