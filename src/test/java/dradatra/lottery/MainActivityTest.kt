/*
 * Launches the app from its launcher intent on a fresh state and checks the first screen: the two
 * top tabs, the four inner tabs under the first one, and that the results list opens on the newest
 * bundled draw. AppStart.fresh runs before the test so singletons from earlier tests are dropped,
 * and launch waits until the tabs are built.
 */
package dradatra.lottery

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun fresh() = AppStart.fresh()

    @Test
    fun launcherShowsTheTabsAndTheBundledDrawResults() {
        AppStart.launch().use { controller ->
            val activity = controller.get()
            val top = activity.findViewById<TabLayout>(R.id.main_tab_layout)
            assertEquals(listOf("Lotto", "Speetto"), (0 until top.tabCount).map { top.getTabAt(it)!!.text.toString() })
            val inner = activity.findViewById<TabLayout>(R.id.tab_layout)
            assertEquals(
                listOf("Prizes by draw", "Stores by draw", "Expected 1st prize", "Ticket records"),
                (0 until inner.tabCount).map { inner.getTabAt(it)!!.text.toString() }
            )
            // The first start copies the bundled draws 1145-1147; the results list shows the newest first.
            val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
            // Only rows currently laid out as children of the list are read, not every adapter
            // item, so draw 1147 has to be among the rows on screen.
            val texts = (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
            val draws = texts.filter { it.startsWith("Draw ") }
            // first() throws when no text starts with "Draw ", and the failure message lists every
            // match that was found.
            assertTrue(draws.toString(), draws.first().startsWith("Draw 1147"))
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
