package dradatra.lottery.settings

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import dradatra.lottery.AppStart
import dradatra.lottery.MainActivity
import dradatra.lottery.R
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Opens the drawer and picks one of its items, as a tap does. */
fun MainActivity.pickDrawerItem(id: Int) {
    findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
    AppStart.idle()
    findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(id, 0)
    drawFrames()
}

/** Draws the screen frame by frame as the display does, so animations such as the drawer's closing run. */
fun Activity.drawFrames() {
    val decor = window.decorView
    val canvas = Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888))
    repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        decor.draw(canvas)
    }
    AppStart.idle()
}
