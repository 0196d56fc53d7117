/*
 * Robolectric tests of the tab reorder screen, which is opened from the main drawer. openReorder
 * picks the drawer item, builds TabReorderActivity from the started intent and idles. names reads
 * the first six rows, giving null for heading rows that have no name view. drag replays a touch
 * gesture on a row's handle. Pressing back then saves a changed order and relaunches the main
 * screen, or simply closes when nothing moved.
 */
package dradatra.lottery.settings

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import dradatra.lottery.AppStart
import dradatra.lottery.MainActivity
import dradatra.lottery.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class TabReorderTest {

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(AppStart.app)

    @Before
    fun setUp() = AppStart.fresh()

    @After
    fun tearDown() = AppStart.clear()

    private fun openReorder(main: MainActivity): ActivityController<TabReorderActivity> {
        main.pickDrawerItem(R.id.navigation_menu_reorder_tab)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(TabReorderActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(TabReorderActivity::class.java, intent).setup()
        AppStart.idle()
        return controller
    }

    /**
     * All six rows must be laid out, or the non-null assertion throws.
     */
    private fun names(list: RecyclerView) = (0..5).map {
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView?>(R.id.tab_reorder_name)?.text?.toString()
    }

    /** Drags the handle of row [from] until the row sits just above row [over]. */
    private fun drag(list: RecyclerView, from: Int, over: Int) {
        val row = list.findViewHolderForAdapterPosition(from)!!.itemView
        val handle = row.findViewById<View>(R.id.tab_reorder_icon)
        // The touch point is the handle's centre in list coordinates, found by adding the row's
        // offset to the handle's.
        val x = row.left + handle.left + handle.width / 2f
        val y = row.top + handle.top + handle.height / 2f
        // dy moves the handle to 2 px above the target row's top, so the dragged row ends just
        // above that row.
        val dy = list.findViewHolderForAdapterPosition(over)!!.itemView.top - row.top - 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        AppStart.idle()
        for (step in 1..3) {
            // Three moves: half the distance at step 1, then the full distance at steps 2 and 3
            // because minOf caps the factor at 2; for dy of -100 the offsets are -50, -100 and
            // -100.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * step, MotionEvent.ACTION_MOVE, x, y + dy * minOf(step, 2) / 2, 0))
            AppStart.idle()
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0))
        // Several idle passes let the drop and any move animation finish.
        repeat(5) { AppStart.idle() }
    }

    @Test
    fun movedTabIsSavedAndMainRelaunchesWithIt() {
        val main = AppStart.launch().get()
        val reorder = openReorder(main).get()
        val list = reorder.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf(null, "Lotto", "Speetto", null, null, "Prizes by draw"), names(list))
        // Moving row 2 over row 1 puts Speetto before Lotto.
        drag(list, 2, 1)
        // The first lotto tab dragged over its group's heading stays in its group.
        drag(list, 5, 4)
        assertEquals(listOf(null, "Speetto", "Lotto", null, null, "Prizes by draw"), names(list))

        reorder.onBackPressedDispatcher.onBackPressed()
        // The first group's new order is saved as 11 10, and the untouched groups get no key.
        assertEquals("11 10", prefs.getString("setting_tab_order_0", null))
        assertNull(prefs.getString("setting_tab_order_1", null))
        assertNull(prefs.getString("setting_tab_order_2", null))
        val relaunch = shadowOf(reorder).nextStartedActivity
        assertEquals(MainActivity::class.java.name, relaunch.component!!.className)
        // The relaunch clears whatever sits above MainActivity in its task and is started as a new
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, relaunch.flags)

        // Launching from that intent shows the main tabs in the saved order.
        val tabs = AppStart.launch(relaunch).get().findViewById<TabLayout>(R.id.main_tab_layout)
        assertEquals(listOf("Speetto", "Lotto"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun unchangedOrderJustCloses() {
        val reorder = openReorder(AppStart.launch().get()).get()
        // Pressing back with no change finishes the activity without saving or starting anything.
        reorder.onBackPressedDispatcher.onBackPressed()
        assertTrue(reorder.isFinishing)
        assertNull(shadowOf(reorder).nextStartedActivity)
        assertNull(prefs.getString("setting_tab_order_0", null))
    }
}
