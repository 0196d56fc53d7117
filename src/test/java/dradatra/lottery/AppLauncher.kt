package dradatra.lottery

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the app from its launcher intent with the site replacement up,
 * prints what the main screen shows and writes target/main-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class AppLauncher {

    @Test
    fun start() {
        SiteServer.start()
        AppStart.online()
        // The native graphics runtime sets up its JNI class references on first use, and aborts the
        // JVM when a background thread (the scratch-card images are decoded on one) gets there first.
        BitmapFactory.decodeFile("stubs/site/images/sp2000_55.png")
        val activity = AppStart.launch().get()
        repeat(60) { AppStart.idle() }
        val root = activity.window.decorView
        println("Toolbar: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
        visible(root).filterIsInstance<TabLayout>().forEach { tabs ->
            println("Tabs: " + (0 until tabs.tabCount).joinToString(" | ") {
                (if (it == tabs.selectedTabPosition) "*" else "") + tabs.getTabAt(it)!!.text
            })
        }
        visible(root).filterIsInstance<RecyclerView>().firstOrNull { it.id == R.id.recycler_view }?.let { list ->
            (0 until minOf(list.childCount, 6)).forEach { row ->
                val texts = visible(list.getChildAt(row)).filterIsInstance<TextView>().map { it.text.toString() }
                println("Row ${row + 1}: " + texts.filter { it.isNotBlank() }.joinToString(" · "))
            }
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/main-screen.png")
    }

    private fun visible(view: View): List<View> =
        if (!view.isShown || !view.getGlobalVisibleRect(android.graphics.Rect())) emptyList()
        else listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { visible(view.getChildAt(it)) } else emptyList()
}
