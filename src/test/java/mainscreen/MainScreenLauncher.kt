/*
 * Renders the real main screen for viewing rather than for assertions. It is skipped unless the
 * start property is main. Otherwise it builds MainActivity, prints every shown non-empty text,
 * lays the window out at 1080x1920 and saves it as a PNG. Native graphics mode lets drawing
 * produce real pixels.
 */
package mainscreen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalralia.client.ui.MainActivity
import java.io.File
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs the real MainApplication and MainActivity under Robolectric, prints the main
 * screen's texts and writes it to target/main-screen.png. Only runs with -Dstart=main (README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenLauncher {

    @Test
    fun start() {
        // A failed assumption marks the test as skipped, not failed, so ordinary runs pass over
        // it.
        assumeTrue(System.getProperty("start") == "main")
        println("backend: " + config.BackendUrl.baseUrl('/'))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        printTexts(root)
        // The decor view is measured and laid out by hand at exactly the bitmap's size, so the
        // drawing fills the bitmap.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory of the test run.
        val file = File("target/main-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.absolutePath)
    }

    private fun printTexts(view: View) {
        // Depth-first walk. isShown drops views that are hidden by their own visibility or an
        // ancestor's.
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("  [" + view.text + "]")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
