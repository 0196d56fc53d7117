/*
 * Helpers for the lotto tab tests that advance Robolectric's main looper in short real-time steps,
 * poll a condition until it holds, find views and list rows by walking the view tree, and build
 * LottoWinning draws. settle and until are the waiting steps that the row and tab helpers build
 * on. rowAt scrolls and settles before it asks the RecyclerView for a holder, because a row that
 * is off screen has none. innerTab and selectInnerTab map tab ids to ViewPager2 positions through
 * the same fixed list, so that list's order must match the pager's pages.
 */
package dradatra.lottery.lottotabs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import dradatra.library.tools.toCalendar
import dradatra.lottery.AppStart
import dradatra.lottery.R
import dradatra.lottery.list.BaseListAdapter
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.LottoWinning
import dradatra.lottery.list.viewpager.LottoPagerFragment
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.concurrent.thread

/** Waiting, finding and data for the lotto tab tests. */
object LottoUi {

    val db: AppDatabase get() = AppDatabase.getInstance(AppStart.app)

    /**
     * Each round sleeps 40 ms of real time, which lets background threads make progress, then runs
     * the main looper's tasks that fall due within 100 ms of virtual time; the default four rounds
     * come to about 160 ms real and 400 ms virtual.
     */
    fun settle(rounds: Int = 4) = repeat(rounds) {
        Thread.sleep(40)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    fun until(what: String, condition: () -> Boolean) {
        // Polls up to 100 times with one settle round after each; a condition that throws counts
        // as false, so views that are not built yet don't end the wait. The final assert calls the
        // condition once more, so if it throws there, the test fails with that exception.
        repeat(100) { if (runCatching(condition).getOrDefault(false)) return else settle(1) }
        assertTrue("timed out: $what", condition())
    }

    /**
     * Depth-first with the parent before its children, so the first match in this sequence is the
     * outermost one in layout order.
     */
    fun views(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    /**
     * Takes the first RecyclerView in the window whose adapter is an A, and throws
     * NoSuchElementException while no such list is attached.
     */
    inline fun <reified A> Activity.list(): RecyclerView =
        views(window.decorView).filterIsInstance<RecyclerView>().first { it.adapter is A }

    /**
     * The cast is unconditional, so this works only on lists whose adapter is a BaseListAdapter.
     */
    val RecyclerView.items: List<Any> get() = (adapter as BaseListAdapter).items

    /**
     * Draw numbers of the LottoWinning rows in list order, skipping every other item type.
     */
    val RecyclerView.orders: List<Int> get() = items.filterIsInstance<LottoWinning>().map { it.gameOrder }

    /**
     * scrollToPosition only requests a layout; the two settle rounds let that layout run so the
     * holder exists, and the non-null assertion fails if the position still has no bound view.
     */
    fun RecyclerView.rowAt(position: Int): View {
        scrollToPosition(position)
        settle(2)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun RecyclerView.row(match: (Any) -> Boolean): View = rowAt(items.indexOfFirst(match))

    /**
     * Works only on lists with a LinearLayoutManager, and gives RecyclerView.NO_POSITION (-1)
     * while no row is laid out.
     */
    val RecyclerView.firstShown: Int
        get() = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /**
     * single() fails when the activity holds no LottoPagerFragment or more than one.
     */
    private fun FragmentActivity.lottoPager(): View =
        supportFragmentManager.fragments.filterIsInstance<LottoPagerFragment>().single().requireView()

    /** The inner tab id (100, 101, 102, 104) the lotto pager shows. */
    fun FragmentActivity.innerTab(): Int =
        listOf(100, 101, 102, 104)[lottoPager().findViewById<ViewPager2>(R.id.view_pager).currentItem]

    /**
     * For example, tabId 102 is index 2, so the third tab is selected; an id not in the list gives
     * index -1, getTabAt returns null and the assertion throws.
     */
    fun FragmentActivity.selectInnerTab(tabId: Int) {
        lottoPager().findViewById<TabLayout>(R.id.tab_layout).getTabAt(listOf(100, 101, 102, 104).indexOf(tabId))!!.select()
        settle()
    }

    /**
     * Builds an unsaved LottoWinning with fixed numbers, fixed rank counts and fixed lower prizes;
     * only the draw, the date, the 1st prize, the 1st-place winner count and the 3rd prize vary.
     * The 1st-place winner count is also used as the automatic share, so the composition adds up
     * to it.
     */
    fun draw(order: Int, date: String, prize1st: Long, winners1st: Int, prize3rd: Long = 1_500_000) = LottoWinning().apply {
        gameOrder = order
        drawDate = date.toCalendar()
        winningNumber = LottoWinning.WinningNumber().apply {
            number1st = 1; number2nd = 12; number3rd = 23; number4th = 34; number5th = 41; number6th = 45; numberBonus = 9
        }
        winnerNumber = LottoWinning.WinnerNumber().apply {
            rank1st = winners1st; rank2nd = 60; rank3rd = 2500; rank4th = 130000; rank5th = 2200000
        }
        prizeMoney = LottoWinning.PrizeMoney().apply {
            rank1st = prize1st; rank2nd = 50_000_000; rank3rd = prize3rd; rank4th = 50_000; rank5th = 5_000
        }
        winnerComposition = LottoWinning.WinnerComposition().apply { automatic = winners1st; manual = 0; semiautomatic = 0 }
    }
}
