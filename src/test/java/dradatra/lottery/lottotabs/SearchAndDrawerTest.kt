/*
 * Robolectric tests of two paths from the main screen: searching lotto stores, and the navigation
 * drawer together with the back key. The search test presses a stores row's search button, keeps
 * the started intent, builds SearchListActivity from it and drives its toolbar SearchView, then
 * reads the list items and the emphasis-coloured spans in rows. The drawer test opens the drawer,
 * taps items by title and checks the intent, dialog or fragment each one produces. It then checks
 * that back first closes the drawer, next shows a warning and finally finishes the activity.
 */
package dradatra.lottery.lottotabs

import android.app.AlertDialog
import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import dradatra.lottery.AppStart
import dradatra.lottery.R
import dradatra.lottery.list.adapter.LottoStoreAdapter
import dradatra.lottery.list.database.pojo.LottoStoreListItem
import dradatra.lottery.list.search.SearchListActivity
import dradatra.lottery.lottotabs.LottoUi.items
import dradatra.lottery.lottotabs.LottoUi.list
import dradatra.lottery.lottotabs.LottoUi.row
import dradatra.lottery.lottotabs.LottoUi.rowAt
import dradatra.lottery.lottotabs.LottoUi.selectInnerTab
import dradatra.lottery.lottotabs.LottoUi.settle
import dradatra.lottery.lottotabs.LottoUi.until
import dradatra.lottery.settings.DarkModeDialogFragment
import dradatra.lottery.settings.TabReorderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchAndDrawerTest {

    @Before
    fun setUp() = AppStart.fresh()

    @Test
    fun storeSearchListsMatchesWithTheKeywordHighlightedAndSorts() {
        // The first activity is closed by use before the search screen is built, so the captured
        // intent is all that carries over.
        val intent = AppStart.launch().use { controller ->
            val activity = controller.get()
            activity.selectInnerTab(101)
            val stores = activity.list<LottoStoreAdapter>()
            until("stores listed") { stores.items.isNotEmpty() }
            // The search button in the first stores row starts the search screen, and
            // nextStartedActivity returns that intent.
            stores.rowAt(0).findViewById<View>(R.id.list_item_search_button).performClick()
            shadowOf(activity).nextStartedActivity
        }
        assertEquals(SearchListActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(SearchListActivity::class.java, intent).setup().use { controller ->
            val activity = controller.get()
            settle()
            val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search).actionView as SearchView
            val list = activity.list<LottoStoreAdapter>()
            val names = { list.items.filterIsInstance<LottoStoreListItem>().map { it.name } }
            val emphasis = ContextCompat.getColor(activity, R.color.emphasis)
            // Returns the substrings covered by ForegroundColorSpans in exactly the emphasis
            // colour and ignores all other spans; the cast fails if the text is not Spanned.
            fun highlighted(view: TextView) = (view.text as Spanned).let { text ->
                text.getSpans(0, text.length, ForegroundColorSpan::class.java)
                    .filter { it.foregroundColor == emphasis }
                    .map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
            }
            // Before any query, the list holds no store rows.
            assertEquals(emptyList<String>(), names())

            // submit is false, so only the text-change path runs the search.
            search.setQuery("로또", false)
            // Polled, because the matches appear only after later looper turns; the numbering is
            // part of the stored names.
            until("name matches") { names() == listOf("2. 해피로또", "1. 로또하우스") }
            assertEquals(listOf("로또"), highlighted(list.row { it is LottoStoreListItem && it.name == "2. 해피로또" }.findViewById(R.id.lotto_store_name)))

            // Choosing position 1 of the sort spinner reorders the same matches by 1st prize.
            list.rowAt(0).findViewById<Spinner>(R.id.lotto_store_filter_sort).setSelection(1)
            until("by 1st prize") { names() == listOf("1. 로또하우스", "2. 해피로또") }
            // The rebuilt filter row sets the sort again; that second query, still for this keyword,
            // is left to finish before the keyword changes.
            settle(10)

            // A keyword that matches addresses rather than names still lists the stores, and the
            // highlight moves to the address field.
            search.setQuery("동구", false)
            until("address matches") { names() == listOf("1. 희망복권", "2. 행운마트") }
            assertEquals(listOf("동구"), highlighted(list.row { it is LottoStoreListItem && it.name == "1. 희망복권" }.findViewById(R.id.lotto_store_address)))

            // Clearing the query keeps the last result instead of listing every store.
            search.setQuery("", false)
            settle()
            assertEquals(listOf("1. 희망복권", "2. 행운마트"), names())
            // A keyword with no match empties the whole item list, not just the store rows,
            // because items is checked directly.
            search.setQuery("없는가게", false)
            until("no match") { list.items.isEmpty() }
        }
    }

    @Test
    fun drawerItemsOpenTheirScreensAndBackClosesTheDrawerThenLeavesOnTheSecondPress() = AppStart.launch().use { controller ->
        val activity = controller.get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigation = activity.findViewById<NavigationView>(R.id.navigation_view)
        // Robolectric draws no frames, so the drawer's slide is advanced as each drawn frame would.
        fun slide() = repeat(15) { drawer.computeScroll(); settle(1) }
        // Opens the drawer, asserts that it opened, runs the menu item whose title matches exactly
        // and lets the drawer slide; it returns the next started intent, or null when nothing was
        // started.
        fun tap(title: String): Intent? {
            drawer.openDrawer(Gravity.START)
            slide()
            assertTrue(drawer.isDrawerOpen(Gravity.START))
            val menu = navigation.menu as MenuBuilder
            // performItemAction runs the item as a tap would, including the NavigationView's
            // selection listener; first throws when no title matches.
            menu.performItemAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }, 0)
            slide()
            return shadowOf(activity).nextStartedActivity
        }

        tap("Blog")!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://blog.example/m/", it.dataString)
        }
        tap("Send email")!!.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("mailto:developer@mail.example", it.dataString)
            assertEquals("Question about the app", it.getStringExtra(Intent.EXTRA_SUBJECT))
        }
        assertEquals("market://dev?id=dradatra", tap("Other apps")!!.dataString)
        // Dark mode and privacy options start no activity, so their return value is ignored and
        // the fragment or dialog they show is checked instead.
        tap("Dark mode")
        assertTrue(activity.supportFragmentManager.findFragmentByTag(DarkModeDialogFragment.TAG)!!.isAdded)
        tap("Privacy options")
        assertEquals("Privacy options", shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).title)
        assertEquals(TabReorderActivity::class.java.name, tap("Reorder tabs")!!.component!!.className)

        // With the drawer open, the first back press only closes it and shows no toast, the second
        // shows the exit warning without finishing, and the third finishes the activity.
        drawer.openDrawer(Gravity.START)
        slide()
        activity.onBackPressedDispatcher.onBackPressed()
        slide()
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
