/*
 * Runs the whole app under Robolectric to check the full update against the SiteServer pages. It
 * covers the toolbar update item with the site up and down, the periodic work that runs at start,
 * how the expected-prize DAO picks its row, and the app-version dialog. Each test starts from
 * AppStart.fresh() and ends with AppStart.clear(). Waiting is done by polling with Steps.until,
 * reading unique-work state with Steps.work, and querying the database through offMain. The
 * site-down test restarts SiteServer in a finally block so the site is up again whatever the
 * outcome.
 */
package dradatra.lottery.update

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import dradatra.library.tools.AppUpdateChecker
import dradatra.library.tools.getKstCalendar
import dradatra.lottery.AppStart
import dradatra.lottery.MainActivity
import dradatra.lottery.R
import dradatra.lottery.SiteServer
import dradatra.lottery.list.BaseListAdapter
import dradatra.lottery.list.adapter.LottoWinningAdapter
import dradatra.lottery.list.database.LottoExpectedPrizeMoney
import dradatra.lottery.list.database.LottoWinning
import dradatra.lottery.update.Steps.db
import dradatra.lottery.AppStart.offMain
import dradatra.lottery.update.Steps.until
import dradatra.lottery.update.Steps.work
import dradatra.lottery.util.RecordUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AllUpdateTest {

    @Before
    fun setUp() = AppStart.fresh()

    @After
    fun tearDown() = AppStart.clear()

    /**
     * Formats in the zone of getKstCalendar() so that comparisons with strings such as "2024-12-20
     * 18:00" do not depend on the JVM's default zone; Locale.ROOT keeps the digits plain.
     */
    private fun kst(calendar: Calendar) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).apply { timeZone = getKstCalendar().timeZone }.format(calendar.time)

    /**
     * Flattens the view tree depth-first, with each parent listed before its children, so the
     * search below also covers nested layouts.
     */
    private fun views(view: View): List<View> = listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Takes the first RecyclerView whose adapter is a LottoWinningAdapter, drops every item that
     * is not a LottoWinning, and returns the draw numbers in display order; it throws if no such
     * list is found.
     */
    private fun MainActivity.shownDraws() = (views(window.decorView).filterIsInstance<RecyclerView>().first { it.adapter is LottoWinningAdapter }
        .adapter as BaseListAdapter).items.filterIsInstance<LottoWinning>().map { it.gameOrder }

    /** Starts the app and taps the toolbar's update item; the periodic work begun at start is dropped so only that work runs. */
    private fun startAndUpdate(): MainActivity {
        val activity = AppStart.launch().get()
        WorkManager.getInstance(activity).cancelUniqueWork("PeriodicUpdateWorker")
        // clickMenuItem returns true only when the item was handled, so this also fails if the
        // update item is missing.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_update))
        AppStart.online()
        return activity
    }

    @Test
    fun updateItemStoresEverythingFromTheSiteWhileTheProgressBarShows() {
        SiteServer.start()
        val activity = startAndUpdate()
        val progress = activity.findViewById<View>(R.id.progress_bar)
        // Visibility is awaited before completion is awaited, so a progress bar that never appears
        // fails here instead of passing unnoticed.
        until("progress bar shown") { progress.visibility == View.VISIBLE }
        // single() requires exactly one work entry under the tag, so enqueuing the update twice
        // would fail the test.
        until("update finished") { work(AllUpdateWorker.TAG).single().state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, work(AllUpdateWorker.TAG).single().state)
        AppStart.idle()
        // Checked after idle() so that the hiding of the bar, done on the main thread after the
        // work finishes, has been applied.
        assertEquals(View.GONE, progress.visibility)

        // Newest first. The site-down test shows 1145 to 1147 already listed with no update, so
        // 1148 to 1150 are the draws fetched from the site.
        assertEquals(listOf(1150, 1149, 1148, 1147, 1146, 1145), offMain { db.lottoWinningDao().getAllOrders() })
        // Sorted because the DAO's order is not part of the rule being checked.
        assertEquals((1145..1150).toList(), offMain { db.lottoStoreDao().getAllOrdersWithoutDuplication() }.sorted())
        assertEquals("2024-12-20 18:00", kst(offMain { db.lottoExpectedPrizeMoneyDao().getStandardTime() }))
        // Sums the valid remaining-count rows of every stored game and round: 12 rows, the same 12
        // that SiteParsersTest reads from the scratch-card pages.
        assertEquals(12, offMain { (db.speettoGameInfoDao().getCompositions()).sumOf { db.speettoGameInfoDao().getAllValidRemainCount(it.type, it.order).size } })
        // Only the top four are compared, so older draws further down the list do not matter.
        until("the results list shows the new draws") { activity.shownDraws().take(4) == listOf(1150, 1149, 1148, 1147) }
    }

    @Test
    fun updateWithTheSiteDownFailsAndTheAppGoesOn() {
        SiteServer.stop()
        try {
            val activity = startAndUpdate()
            until("update finished") { work(AllUpdateWorker.TAG).single().state.isFinished }
            assertEquals(WorkInfo.State.FAILED, work(AllUpdateWorker.TAG).single().state)
            AppStart.idle()
            assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_bar).visibility)
            // The failure must not close the activity, and the list keeps exactly the draws that
            // were stored before the update.
            assertFalse(activity.isFinishing)
            assertEquals(listOf(1147, 1146, 1145), activity.shownDraws())
        } finally {
            SiteServer.start()
        }
    }

    /** Stores [draws], the expected prize as of [prizeAge] ms ago and the scratch cards as of [cardsAge] ms ago, then starts the app online. */
    private fun startWithStoredData(draws: List<LottoWinning>, prizeAge: Long, cardsAge: Long) {
        SiteServer.start()
        // Read once, so the prize age, the scratch-card age and the reschedule check below all
        // measure from the same instant.
        val now = System.currentTimeMillis()
        offMain {
            db.lottoWinningDao().insert(draws)
            db.lottoExpectedPrizeMoneyDao().insert(LottoExpectedPrizeMoney(standardTime = getKstCalendar().apply { timeInMillis = now - prizeAge }))
        }
        RecordUtils.putLastSpeettoUpdatedTime(AppStart.app, now - cardsAge)
        RecordUtils.putAppLastVersionCode(AppStart.app)
        AppStart.online()
        AppStart.launch()
        // The periodic work counts as finished once it is ENQUEUED again with its next run more
        // than an hour past now, meaning its start-up run is over.
        until("periodic run finished") {
            work("PeriodicUpdateWorker").single().let { it.state == WorkInfo.State.ENQUEUED && it.nextScheduleTimeMillis > now + 3_600_000 }
        }
    }

    /**
     * One hour in milliseconds, used for the ages passed to startWithStoredData.
     */
    private val hour = 3_600_000L

    @Test
    fun theExpectedPrizeShownAndItsAgeAreTheEarliestStoredAndAKnownIdIsSkipped() {
        // The two times differ by 604,800,000 ms, which is seven days. The third insert reuses id
        // 1, and the assertions show it does not replace the first row: if it did, both rows would
        // hold the earlier time.
        val dao = db.lottoExpectedPrizeMoneyDao()
        val later = getKstCalendar().apply { timeInMillis = 1_734_685_200_000 }
        val earlier = getKstCalendar().apply { timeInMillis = 1_734_080_400_000 }
        offMain {
            dao.insert(LottoExpectedPrizeMoney(1, later, 1, 1))
            dao.insert(LottoExpectedPrizeMoney(2, earlier, 2, 2))
            dao.insert(LottoExpectedPrizeMoney(1, earlier, 3, 3))
        }
        assertEquals(kst(earlier), kst(offMain { dao.getStandardTime() }))
        var shown: LottoExpectedPrizeMoney? = null
        // The observer gets its value only after idle(), and the row it shows is id 2, the one
        // with the earliest time.
        dao.load().observeForever { shown = it }
        AppStart.idle()
        assertEquals(2, shown?.id)
    }

    @Test
    fun periodicWorkAtStartFetchesMissingDrawsAndOldScratchCardsButNotARecentExpectedPrize() {
        // Draw 1 is set 14 days before the expected latest draw and draw 3 on it. The site's 1148
        // to 1150 are still added ahead of them, so a stored latest draw alone does not stop the
        // fetch.
        startWithStoredData(listOf(Steps.draw(1, Steps.expectedLatestDraw()).apply { drawDate.add(Calendar.DAY_OF_MONTH, -14) },
            Steps.draw(3, Steps.expectedLatestDraw())), prizeAge = hour / 2, cardsAge = 9 * hour)
        assertEquals(listOf(1150, 1149, 1148, 3, 1), offMain { db.lottoWinningDao().getAllOrders() })
        assertNotEquals("2024-12-20 18:00", kst(offMain { db.lottoExpectedPrizeMoneyDao().getStandardTime() }))
        assertEquals(4, offMain { db.speettoGameInfoDao().getCompositions() }.size)
    }

    @Test
    fun periodicWorkAtStartLeavesCurrentDrawsAndRecentScratchCardsButRenewsAnHourOldExpectedPrize() {
        // it = 1, 2, 3 gives offsets of -14, -7 and 0 days, so the stored draws end exactly at the
        // expected latest draw.
        startWithStoredData((1..3).map { Steps.draw(it, Steps.expectedLatestDraw().apply { add(Calendar.DAY_OF_MONTH, 7 * (it - 3)) }) },
            prizeAge = 2 * hour, cardsAge = 7 * hour)
        assertEquals(listOf(3, 2, 1), offMain { db.lottoWinningDao().getAllOrders() })
        assertEquals(0, offMain { db.speettoGameInfoDao().getCompositions() }.size)
        // Between 20:00 and 20:40 on a Saturday the expected prize waits for tonight's draw.
        assertEquals(!Steps.beforeTonightsDraw(), kst(offMain { db.lottoExpectedPrizeMoneyDao().getStandardTime() }) == "2024-12-20 18:00")
    }

    @Test
    fun newerListedVersionOffersTheStoreAtMostOnceInThreeHours() {
        SiteServer.start()
        val activity = AppStart.launch().get()
        // Looks up the dialog by its fragment tag; the cast to a nullable type lets a missing
        // dialog give null instead of throwing.
        val find = { a: MainActivity -> a.supportFragmentManager.findFragmentByTag("AppUpdateDialogFragment") as DialogFragment? }
        until("update dialog") { find(activity)?.dialog?.isShowing == true }
        val dialog = find(activity)!!.dialog as AlertDialog
        assertEquals("A new version is available.", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // The message begins with the listed version, 1.3.40, taken from the site.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("1.3.40"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.idle()
        // The positive button opens the store page for this package through a market: URI.
        assertEquals("market://details?id=dradatra.lottery", shadowOf(activity).nextStartedActivity.dataString)

        val again = AppStart.launch().get()
        // Ten idle passes give the second launch the chance to show the dialog; it must not,
        // because the first launch offered it only moments before.
        repeat(10) { AppStart.idle() }
        assertNull(find(again))
        // Equal or older listed versions offer nothing.
        assertFalse(AppUpdateChecker.shouldUpdate("1.3.34", "1.3.34"))
        assertFalse(AppUpdateChecker.shouldUpdate("1.2.99", "1.3.34"))
        // "1.10.0" beats "1.9.9", so the version parts are compared as numbers, not as text.
        assertTrue(AppUpdateChecker.shouldUpdate("1.10.0", "1.9.9"))
    }
}
