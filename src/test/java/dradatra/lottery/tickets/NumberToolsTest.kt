/*
 * Checks two tools in the button row of the main lotto list: the random-number dialog and the
 * search screen that ranks past draws against picked numbers. Each test starts from
 * AppStart.fresh, launches the main activity and waits for the button row of view type -1. It then
 * clicks through the screens, advancing the paused main looper by hand so that delayed reveals and
 * list updates have run before each assert. The random-number test also rebuilds the activity to
 * check what the dialog restores.
 */
package dradatra.lottery.tickets

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import dradatra.lottery.AppStart
import dradatra.lottery.R
import dradatra.lottery.list.fragment.LottoWinningFragment
import dradatra.lottery.list.search.SearchLottoWinningActivity
import dradatra.lottery.list.tools.RandomNumberDialogFragment
import dradatra.lottery.tickets.Screens.rows
import dradatra.lottery.tickets.Screens.textViews
import dradatra.lottery.tickets.Screens.waitUntil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NumberToolsTest {

    @Before
    fun fresh() = AppStart.fresh()

    /**
     * Polls because the list fills in after launch; single() fails the test if no row, or more
     * than one row, has view type -1.
     */
    private fun buttonRow(recycler: RecyclerView): View {
        waitUntil { rows(recycler, -1).isNotEmpty() }
        return rows(recycler, -1).single()
    }

    /**
     * Moves the paused main looper's clock forward by millis so that posted delays and animations
     * due in that window run; idleFor(0) runs only what is already due.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun randomNumbersAreSixDistinctSortedFromOneToFortyFiveShownOneByOne() {
        AppStart.launch().use { controller ->
            val main = controller.get()
            val recycler = Screens.recycler(Screens.page<LottoWinningFragment>(main))
            val button = buttonRow(recycler).findViewById<View>(R.id.lotto_winning_random_number)
            val ids = listOf(R.id.random_number_1, R.id.random_number_2, R.id.random_number_3,
                R.id.random_number_4, R.id.random_number_5, R.id.random_number_6)

            button.performClick()
            // Lets the click's dialog be shown before ShadowDialog looks it up.
            idleFor(0)
            val balls = ShadowDialog.getLatestDialog().let { dialog -> ids.map { dialog.findViewById<TextView>(it) } }
            // Right after the dialog opens, every ball is both transparent and blank, so nothing
            // is shown before the staggered reveal.
            assertTrue(balls.all { it.alpha == 0f && it.text.isEmpty() })
            // 1300 ms is well past the last start delay of 5 × 130 = 650 ms, so every reveal has
            // finished by then.
            idleFor(1300)
            assertTrue(balls.all { it.alpha == 1f && it.text.isNotEmpty() })
            // Revealed one by one, 130 ms apart, in a random order.
            assertEquals((0..5).map { it * 130L }, balls.map { it.animate().startDelay }.sorted())

            // 100 draws all but surely (miss below 1e-6) show both ends of the range.
            val seen = HashSet<Int>()
            // The first pass reads the dialog left open above; each later pass opens a new one and
            // waits 400 ms for its numbers to be set.
            repeat(100) {
                if (it > 0) {
                    button.performClick()
                    idleFor(400)
                }
                val dialog = ShadowDialog.getLatestDialog()
                val numbers = ids.map { id -> dialog.findViewById<TextView>(id).text.toString().toInt() }
                // Comparing the list with its own distinct, sorted copy checks for no duplicates
                // and ascending order in one assert: [3, 3, 9] fails because distinct gives [3,
                // 9].
                assertEquals(numbers.distinct().sorted(), numbers)
                // The list is passed as the message so that a failure shows the whole draw.
                assertTrue(numbers.toString(), numbers.all { n -> n in 1..45 })
                seen += numbers
                // Closes this dialog so the next click opens a fresh one.
                dialog.dismiss()
                idleFor(0)
            }
            assertTrue(seen.toString(), 1 in seen && 45 in seen)

            // Turned before the reveal, the dialog comes back with its numbers shown.
            button.performClick()
            idleFor(0)
            // recreate destroys and rebuilds the activity, and the fragment manager brings the
            // dialog fragment back from saved state.
            controller.recreate()
            idleFor(0)
            // Walks every child fragment manager depth-first, so the dialog is found even if a
            // nested fragment owns it.
            fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
            // single() fails if the rebuild left no dialog fragment or left two of them.
            val restored = all(controller.get().supportFragmentManager).filterIsInstance<RandomNumberDialogFragment>().single().requireDialog()
            assertTrue(ids.all { id -> restored.findViewById<TextView>(id).run { alpha == 1f && text.isNotEmpty() } })
        }
    }

    @Test
    fun searchRanksTheDrawsMyNumbersWouldHaveWon() {
        AppStart.launch().use { controller ->
            val main = controller.get()
            val recycler = Screens.recycler(Screens.page<LottoWinningFragment>(main))
            buttonRow(recycler).findViewById<View>(R.id.list_item_search_button).performClick()
            // Robolectric records started activities instead of running them, so the search screen
            // is built from the intent the main activity tried to start.
            val search = Robolectric.buildActivity(SearchLottoWinningActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            AppStart.idle()
            val list = search.findViewById<RecyclerView>(R.id.recycler_view)
            // In the search list the number grid is the single row of view type -1, and each
            // result draw is a row of view type -2.
            val grid = { rows(list, -1).single() }
            // A pick is a click on the grid cell whose text is the number, followed by an idle.
            val pick = { n: Int -> textViews(grid()).first { it.text == "$n" }.performClick(); AppStart.idle() }
            // A picked cell is drawn with alpha below 1, so the selection is read back from the
            // grid in grid order.
            val picked = { textViews(grid()).filter { it.alpha < 1f }.map { it.text.toString().toInt() } }
            // Draws: 1145 is 2 11 31 33 37 44 + 32, 1146 is 6 11 17 19 40 43 + 28, 1147 is 7 11 24 26 27 37 + 32.
            val listed = { rows(list, -2).map { it.findViewById<TextView>(R.id.lotto_winning_game_order_date).text.toString() } }

            pick(11); pick(37)
            // Draw 1147 holds both 11 and 37, but two matches list nothing; picking 44 gives draw
            // 1145 three matches (11, 37, 44), shown below as Rank 5.
            assertEquals(emptyList<String>(), listed())
            val reset = { search.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_reset) }
            // The reset item becomes visible as soon as any number is picked.
            assertTrue(reset().isVisible)
            pick(44)
            waitUntil { listed().size == 1 }
            assertTrue(listed()[0], listed()[0].startsWith("Draw 1145 (") && listed()[0].endsWith("<Rank 5>"))
            pick(24); pick(26); pick(27)
            waitUntil { listed().size == 2 }
            // After 24, 26 and 27, draw 1147 matches 11, 24, 26, 27 and 37, five numbers, and
            // comes first; substring(5, 9) cuts the draw number out of "Draw 1147 (".
            assertEquals(listOf("1147", "1145"), listed().map { it.substring(5, 9) })
            assertTrue(listed()[0].endsWith("<Rank 3>"))
            // A matched number carries a foreground; the bonus view is checked too, and draw
            // 1147's bonus 32 stays unmarked because it was not picked.
            val marked = rows(list, -2)[0].let { row ->
                listOf(R.id.lotto_winning_number_1, R.id.lotto_winning_number_2, R.id.lotto_winning_number_3, R.id.lotto_winning_number_4,
                    R.id.lotto_winning_number_5, R.id.lotto_winning_number_6, R.id.lotto_winning_number_bonus)
                    .map { row.findViewById<TextView>(it) }.filter { it.foreground != null }.map { it.text.toString() }
            }
            assertEquals(listOf("11", "24", "26", "27", "37"), marked)

            // A seventh pick is refused with a toast, and the six numbers already picked stay
            // unchanged.
            pick(2)
            assertEquals(main.getString(R.string.can_select_up_to_six_numbers), ShadowToast.getTextOfLatestToast())
            assertEquals(listOf(11, 24, 26, 27, 37, 44), picked())

            search.findViewById<View>(R.id.menu_reset).performClick()
            // Reset clears the results and the picks and hides the reset item again.
            waitUntil { listed().isEmpty() }
            assertEquals(emptyList<Int>(), picked())
            assertFalse(reset().isVisible)
        }
    }
}
