/*
 * Shared helpers for the ticket tests: a polling wait that pumps the main looper, database
 * shortcuts run through AppStart.offMain, and lookups of fragments, recycler rows and text views.
 * rows lays the recycler out at a fixed large size before reading its children, so rows can be
 * read without a real window.
 */
package dradatra.lottery.tickets

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import dradatra.lottery.AppStart
import dradatra.lottery.MainActivity
import dradatra.lottery.R
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.tools.QrCodeActivity
import dradatra.lottery.list.viewpager.LottoPagerFragment
import org.junit.Assert.assertTrue
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/** Finds pages and rows on screen and waits for background work, for the ticket tests. */
object Screens {

    /**
     * Checks up to 100 times, 50 ms apart (about 5 s), idling the main looper between checks so
     * posted UI work can run; the final assert fails the test if the condition still does not
     * hold.
     */
    fun waitUntil(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(condition())
    }

    /**
     * Parses the URL with the scanner's own parseUrl and inserts the result, skipping the camera
     * and the UI.
     */
    fun saveTicket(url: String) = AppStart.offMain { AppDatabase.getInstance(AppStart.app).lottoQrCodeDao().insert(QrCodeActivity.parseUrl(url)) }

    fun ticketCount() = AppStart.offMain { AppDatabase.getInstance(AppStart.app).lottoQrCodeDao().getCount() }

    inline fun <reified F : Fragment> page(activity: FragmentActivity): F {
        // Looks only one level into each child fragment manager, unlike the recursive walk in
        // NumberToolsTest.
        val pages = { activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<F>() }
        // A fragment may be added before its view exists, so this waits for one of type F that has
        // a view.
        waitUntil { pages().any { it.view != null } }
        return pages().first { it.view != null }
    }

    /** Clicks the inner tab of the lotto pager at [index] (0 results, 3 ticket record). */
    fun openLottoTab(activity: FragmentActivity, index: Int) {
        page<LottoPagerFragment>(activity).requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.select()
        AppStart.idle()
    }

    fun recycler(fragment: Fragment): RecyclerView = fragment.requireView().findViewById(R.id.recycler_view)

    /** Item views of the rows on screen whose adapter view type is [viewType], in list order. */
    fun rows(recycler: RecyclerView, viewType: Int): List<View> {
        // The 20000 px height lets long lists lay out all their rows as children; rows past that
        // height would not be returned.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 20000)
        // childCount counts only laid-out rows, so the result is what the layout just produced, in
        // list order.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .filter { recycler.getChildViewHolder(it).itemViewType == viewType }
    }

    /**
     * Depth-first, so text views come back in view-tree order.
     */
    fun textViews(view: View): List<TextView> = if (view is ViewGroup) (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
    else listOfNotNull(view as? TextView)

    fun texts(view: View): List<String> = textViews(view).map { it.text.toString() }
}
