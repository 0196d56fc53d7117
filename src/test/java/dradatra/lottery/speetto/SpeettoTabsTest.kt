/*
 * Robolectric tests of the Speetto tabs: inner tabs named by game type and, for type 2000 here, by
 * draw; a deep link to a type and draw; and the rows a game page shows. Each test fills the
 * database off the main thread with game and winning rows, launches MainActivity, moves to main
 * tab 1, then reads the inner TabLayout and the resumed SpeettoFragment's list. text turns each
 * row into a string of its visible TextViews, so hidden views are left out of the expected lists.
 */
package dradatra.lottery.speetto

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import dradatra.lottery.AppStart
import dradatra.lottery.MainActivity
import dradatra.lottery.R
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.SpeettoGameInfo
import dradatra.lottery.list.database.SpeettoWinning
import dradatra.lottery.list.fragment.SpeettoFragment
import dradatra.lottery.list.viewpager.SpeettoPagerFragment
import java.io.File
import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SpeettoTabsTest {

    @Before
    fun setUp() = AppStart.fresh()

    @After
    fun tearDown() = AppStart.clear()

    /**
     * Gives noon in Asia/Seoul on the given day; m is 1-based and is shifted to Calendar's 0-based
     * month, and clear() removes the current time first, so only the given fields and the hour are
     * set.
     */
    private fun kst(y: Int, m: Int, d: Int) = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul")).apply { clear(); set(y, m - 1, d, 12, 0) }

    /**
     * Builds one prize rank of a game. The defaults are rank 1, 500,000,000 won, remain -1 and
     * count 0, and every rank gets the same standard time and a release rate of 87.6, which the
     * page shows rounded as 88%.
     */
    private fun game(type: Int, order: Int, rank: Int = 1, prize: Long = 500_000_000, remain: Int = -1, count: Int = 0,
                     probability: String = "", inKind: String? = null) =
        SpeettoGameInfo(gameType = type, gameOrder = order, standardTime = kst(2024, 5, 1), releaseRate = 87.6f, rank = rank,
            prizeMoney = prize, inKindPrize = inKind, remainCount = remain, winningCount = count, winningProbability = probability)

    /**
     * Inserts through the DAOs off the main thread; calling this while a screen is open shows
     * whether that screen picks up the new rows.
     */
    private fun fill(infos: List<SpeettoGameInfo>, winnings: List<SpeettoWinning> = emptyList()) = AppStart.offMain {
        AppDatabase.getInstance(AppStart.app).run {
            speettoGameInfoDao().insert(infos)
            speettoWinningDao().insert(winnings)
        }
    }

    /**
     * Idles up to 60 times; unlike LottoUi.until it returns quietly on timeout, so the assertions
     * that follow are what fail.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(60) { if (check()) return; AppStart.idle() }
    }

    private fun pager(activity: MainActivity): Fragment =
        activity.supportFragmentManager.fragments.first { it is SpeettoPagerFragment }

    private fun titles(activity: MainActivity): List<String> {
        val tabs = pager(activity).requireView().findViewById<TabLayout>(R.id.tab_layout)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    private fun openScratchCards(activity: MainActivity) {
        activity.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(1)!!.select()
        AppStart.idle()
    }

    /** The list of the game page shown, once filled. */
    private fun shownList(activity: MainActivity): RecyclerView {
        var list: RecyclerView? = null
        waitFor {
            // The resumed SpeettoFragment is the page on screen; other pages can exist without
            // being resumed.
            val page = pager(activity).childFragmentManager.fragments.firstOrNull { it is SpeettoFragment && it.isResumed }
            list = page?.view?.findViewById(R.id.recycler_view)
            (list?.adapter?.itemCount ?: 0) > 0
        }
        // Throws when no page filled its list in time.
        return list!!
    }

    /**
     * Invisible or gone views give an empty string, so a row whose views are all hidden reads as
     * empty.
     */
    private fun text(v: View): String = when {
        v.visibility != View.VISIBLE -> ""
        v is TextView -> v.text.toString()
        v is ViewGroup -> (0 until v.childCount).map { text(v.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" | ")
        else -> ""
    }

    /**
     * Scrolls first so the holder gets bound; the position must exist.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        AppStart.idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { text(row(list, it)) }

    @Test
    fun oneTabPerTypeAndRoundRebuiltWhenRoundsChange() {
        fill(listOf(game(2000, 50), game(2000, 51), game(1000, 30)))
        val activity = AppStart.launch().get()
        openScratchCards(activity)
        // Type 2000 gets one tab per draw, newest first, and type 1000 gets a single tab named
        // without its draw.
        waitFor { titles(activity).size == 3 }
        assertEquals(listOf("Speetto 2000 Draw 51", "Speetto 2000 Draw 50", "Speetto 1000"), titles(activity))

        // Adding rows while the screen is open rebuilds the tabs: draw 52 goes first, and type 500
        // comes after 1000.
        fill(listOf(game(500, 7), game(2000, 52)))
        waitFor { titles(activity).size == 5 }
        assertEquals(
            listOf("Speetto 2000 Draw 52", "Speetto 2000 Draw 51", "Speetto 2000 Draw 50", "Speetto 1000", "Speetto 500"),
            titles(activity)
        )
    }

    @Test
    fun deepLinkOpensTypeAndRound() {
        fill(listOf(game(2000, 50), game(2000, 51), game(1000, 30)))
        // Tab id 102000 with draw 50 selects main tab 1 and inner page 1, the draw 50 tab that
        // follows draw 51.
        val intent = Intent(AppStart.app, MainActivity::class.java)
            .putExtra("KEY_TAB_ID", 102000).putExtra("KEY_GAME_ORDER", 50)
        val activity = AppStart.launch(intent).get()
        waitFor { titles(activity).size == 3 }
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.main_view_pager).currentItem)
        assertEquals(1, pager(activity).requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem)
        val rows = rows(shownList(activity))
        assertEquals("Draw 50 | 88% | 2024-05-01", rows.first())
        // With no SpeettoWinning rows, the row after the Winning history heading says that no one
        // has won yet.
        assertEquals("No winners yet.", rows[rows.indexOf("Winning history") + 1])
    }

    @Test
    fun gameShowsRoundRemainingImagesWinnersAndPrizes() {
        fill(
            listOf(
                game(2000, 51, 1, 1_000_000_000, remain = 2, count = 4, probability = "1/5,000,000"),
                game(2000, 51, 2, 2_000_000, remain = 0, count = 8, probability = "1/2,500,000"),
                game(2000, 51, 3, -1, count = 100, probability = "1/200,000", inKind = "Gift set")
            ),
            listOf(
                SpeettoWinning(gameType = 2000, gameOrder = 51, rank = 1, prizeMoney = 1_000_000_000, payDate = kst(2024, 5, 10),
                    storeName = "Lucky Store", storeAddress = "1 Jongno, Seoul"),
                SpeettoWinning(gameType = 2000, gameOrder = 51, rank = 2, prizeMoney = 2_000_000, payDate = kst(2024, 5, 9),
                    storeName = "Corner Shop", storeAddress = " ")
            )
        )
        // The page finds sample images in filesDir by name; this file is for type 2000, draw 51,
        // index 0.
        File("stubs/site/images/sp2000_55.png").copyTo(File(AppStart.app.filesDir, "speetto_sample_image_2000_51_0.png"))
        // Draw 510's image is not draw 51's.
        File("stubs/site/images/sp2000_55.png").copyTo(File(AppStart.app.filesDir, "speetto_sample_image_2000_510_0.png"))

        val activity = AppStart.launch().get()
        openScratchCards(activity)
        val list = shownList(activity)
        // Worked example: rank 1 has 2 of 4 tickets left, so 2 / 4 = 50%, and rank 2 has 0 of 8,
        // so 0%. Only rank 1 shows an after-tax line, and rank 3's prize of -1 shows its in-kind
        // prize instead. Empty strings are rows whose views are all hidden.
        assertEquals(
            listOf(
                "Draw 51 | 88% | 2024-05-01", "Remaining",
                "Rank 1 | 2 tickets | Total 4 tickets (50%) | 1,000,000,000 won | (after tax 703,000,660 won)",
                "Rank 2 | 0 tickets | Total 8 tickets (0%) | 2,000,000 won",
                "", "", "Winning history",
                "Rank 1 | Lucky Store (2024-05-10) | 1 Jongno, Seoul",
                "Rank 2 | Corner Shop (2024-05-09) |  ",
                "Small prizes are not listed.", "Prize structure",
                "Rank 1 | 4 tickets | 1/5,000,000 | 1,000,000,000 won | (after tax 703,000,660 won)",
                "Rank 2 | 8 tickets | 1/2,500,000 | 2,000,000 won",
                "Rank 3 | 100 tickets | 1/200,000 | Gift set", ""
            ),
            rows(list)
        )
        // Remaining counts, winners and prize counts are drawn in the theme's text colour, which must be opaque.
        for (position in listOf(2, 7, 11)) {
            // Positions 2, 7 and 11 are the first remaining row, the first winner row and the
            // first prize-structure row.
            assertEquals(0xFF, Color.alpha(row(list, position).findViewById<TextView>(R.id.speetto_content_top).currentTextColor))
        }

        // Row 5 holds the sample image; tapping it views the file through a content URI of the
        // app's provider with an image MIME type.
        row(list, 5).findViewById<View>(R.id.speetto_sample_image).performClick()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content://dradatra.lottery/files/speetto_sample_image_2000_51_0.png", view.data.toString())
        assertEquals("image/*", view.type)

        // Tapping a winner row opens a geo query for its store address; the blank address in row 8
        // shows a toast instead.
        row(list, 7).performClick()
        assertEquals("geo:0,0?q=1 Jongno, Seoul", shadowOf(activity).nextStartedActivity.data.toString())
        row(list, 8).performClick()
        assertEquals("No address", ShadowToast.getTextOfLatestToast())
    }
}
