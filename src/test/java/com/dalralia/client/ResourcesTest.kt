/*
 * Checks that item_user inflates by its layout id under com.x0wp0xk.yt7esb4 from the
 * MainApplication context, and that the row contains btn_kick as a TextView.
 */
package com.dalralia.client

import android.view.LayoutInflater
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.voicecall.app.MainApplication
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun userRowInflatesThroughR() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val row = LayoutInflater.from(app).inflate(com.x0wp0xk.yt7esb4.R.layout.item_user, null)
        assertNotNull(row.findViewById<TextView>(com.x0wp0xk.yt7esb4.R.id.btn_kick))
    }
}
