/*
 * Exercises the inner tabs of the Lotto page on a launched MainActivity: the draw result cards
 * with their sort and price filter, the per-draw winning stores, the taps that jump between those
 * two lists, and the expected first prize. Rows are found and read through LottoUi helpers, and
 * until waits for the lists to catch up after each off-main database write or UI action. Sort
 * choices are checked in the saved preferences, and deletions go through a confirmation dialog
 * answered by confirmDelete. The kept inner tab is checked across a second launch.
 */
package dradatra.lottery.lottotabs

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import dradatra.lottery.AppStart
import dradatra.lottery.R
import dradatra.lottery.list.adapter.LottoExpectedPrizeMoneyAdapter
import dradatra.lottery.list.adapter.LottoStoreAdapter
import dradatra.lottery.list.adapter.LottoWinningAdapter
import dradatra.lottery.list.database.LottoExpectedPrizeMoney
import dradatra.lottery.list.database.LottoStore
import dradatra.lottery.list.database.LottoWinning
import dradatra.lottery.list.database.pojo.BriefGameInfo
import dradatra.lottery.list.database.pojo.LottoExpectedPrizeMoneyPerPerson
import dradatra.lottery.list.database.pojo.LottoStoreListItem
import dradatra.lottery.lottotabs.LottoUi.db
import dradatra.lottery.lottotabs.LottoUi.draw
import dradatra.lottery.lottotabs.LottoUi.firstShown
import dradatra.lottery.AppStart.offMain
import dradatra.lottery.lottotabs.LottoUi.innerTab
import dradatra.lottery.lottotabs.LottoUi.items
import dradatra.lottery.lottotabs.LottoUi.list
import dradatra.lottery.lottotabs.LottoUi.orders
import dradatra.lottery.lottotabs.LottoUi.row
import dradatra.lottery.lottotabs.LottoUi.rowAt
import dradatra.lottery.lottotabs.LottoUi.selectInnerTab
import dradatra.lottery.lottotabs.LottoUi.settle
import dradatra.lottery.lottotabs.LottoUi.text
import dradatra.lottery.lottotabs.LottoUi.until
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LottoTabsTest {

    @Before
    fun setUp() = AppStart.fresh()

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(AppStart.app)

    /**
     * Lets pending UI work run first, so the dialog shown by the long press is the latest one. The
     * title check ties the dialog to the expected draw before it is confirmed.
     */
    private fun confirmDelete(title: String) {
        settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(title, dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun drawResultsShowCardsKeepSortAndPriceFilterAndDeleteOnLongPress() = AppStart.launch().use { controller ->
        val activity = controller.get()
        // The results page is the inner tab the launcher opens on.
        assertEquals(100, activity.innerTab())
        val list = activity.list<LottoWinningAdapter>()
        until("bundled draws") { list.orders == listOf(1147, 1146, 1145) }

        val card = list.row { it is LottoWinning && it.gameOrder == 1147 }
        // The card for draw 1147 comes from the bundled data, with its date shown as yyyy-MM-dd.
        assertEquals("Draw 1147 (2024-11-23)", card.text(R.id.lotto_winning_game_order_date))
        val balls = listOf(R.id.lotto_winning_number_1, R.id.lotto_winning_number_2, R.id.lotto_winning_number_3,
            R.id.lotto_winning_number_4, R.id.lotto_winning_number_5, R.id.lotto_winning_number_6, R.id.lotto_winning_number_bonus)
        assertEquals(listOf("7", "11", "24", "26", "27", "37", "32"), balls.map { card.text(it) })
        // Each ball's background follows its number's band of ten: 7, then 11, then 24 to 27, then
        // 37 and the bonus 32.
        assertEquals(
            listOf(R.drawable.lotto_number_background_1_to_10, R.drawable.lotto_number_background_11_to_20,
                R.drawable.lotto_number_background_21_to_30, R.drawable.lotto_number_background_21_to_30,
                R.drawable.lotto_number_background_21_to_30, R.drawable.lotto_number_background_31_to_40,
                R.drawable.lotto_number_background_31_to_40),
            balls.map { shadowOf(card.findViewById<View>(it).background).createdFromResId })
        assertEquals("Auto 5, Manual 4, Semi-auto 1", card.text(R.id.lotto_winning_winner_composition))
        val rank1st = card.findViewById<View>(R.id.lotto_winning_rank_1st)
        assertEquals("10 winners", rank1st.text(R.id.lotto_winning_winner_number))
        assertEquals("2,451,327,819 won", rank1st.text(R.id.lotto_winning_prize_money))
        // The after-tax amount is 2,451,327,819 − (66,000,000 + 0.33 × 2,151,326,819), which
        // rounds to 1,675,389,969; the taxed part is the prize less the 1000 ticket price. Rank 3
        // (1,472,103 in 2024) falls under the exemption, so its after-tax line is gone.
        assertEquals("(after tax 1,675,389,969 won)", rank1st.text(R.id.lotto_winning_prize_money_after_tax))
        val rank3rd = card.findViewById<View>(R.id.lotto_winning_rank_3rd)
        assertEquals("1,472,103 won", rank3rd.text(R.id.lotto_winning_prize_money))
        assertEquals(View.GONE, rank3rd.findViewById<View>(R.id.lotto_winning_prize_money_after_tax).visibility)
        assertEquals("2,317,102 winners", card.findViewById<View>(R.id.lotto_winning_rank_5th).text(R.id.lotto_winning_winner_number))

        offMain { db.lottoWinningDao().insert(listOf(draw(87, "20020615", 5_000_000_000, 1))) }
        // Draw 87 goes to the end in the default newest-first order.
        until("draw 87 listed") { list.orders == listOf(1147, 1146, 1145, 87) }
        // The sort spinner and the price check box sit on the row at adapter position 1.
        val sort = list.rowAt(1).findViewById<Spinner>(R.id.lotto_winning_filter_sort)
        sort.setSelection(1)
        until("by 1st prize") { list.orders == listOf(87, 1146, 1147, 1145) }
        // The saved value for this choice is the same value LottoListRulesTest passes to get prize
        // order.
        assertEquals(65538, prefs.getInt("setting_lotto_winning_filter", 0))
        sort.setSelection(2)
        // Draw 87 has a single winner, which puts it last.
        until("by winner count") { list.orders == listOf(1145, 1146, 1147, 87) }
        list.rowAt(1).findViewById<CheckBox>(R.id.lotto_winning_filter_game_price).performClick()
        // The price filter drops draw 87, the only listed draw before 88.
        until("price filter") { list.orders == listOf(1145, 1146, 1147) }
        assertEquals(131076, prefs.getInt("setting_lotto_winning_filter", 0))

        list.row { it is LottoWinning && it.gameOrder == 1146 }.performLongClick()
        confirmDelete("Delete the results of draw 1146?")
        // The chosen sort and the price filter stay in force after the deletion.
        until("1146 deleted") { list.orders == listOf(1145, 1147) }
    }

    @Test
    fun winningStoresShowPerDrawSortOpenMapOrSiteAndDeleteOnLongPress() = AppStart.launch().use { controller ->
        val activity = controller.get()
        activity.selectInnerTab(101)
        val list = activity.list<LottoStoreAdapter>()
        val headers = { list.items.filterIsInstance<BriefGameInfo>().map { it.gameOrder } }
        // Five stores come bundled, and the inserted store joins draw 1146.
        until("bundled stores") { list.items.count { it is LottoStoreListItem } == 5 }
        offMain { db.lottoStoreDao().insert(listOf(LottoStore(gameOrder = 1146, name = "3. 인터넷", address = "동행복권(dhlottery.co.kr)"))) }
        until("stores listed") { list.items.count { it is LottoStoreListItem } == 6 }
        assertEquals(listOf(1147, 1146, 1145), headers())
        // Stores are grouped under their draw header, newest draw first, with the numbered names
        // kept in order within each draw.
        assertEquals(listOf("1. 희망복권", "2. 해피로또", "1. 로또하우스", "3. 인터넷", "1. 복권명당", "2. 행운마트"),
            list.items.filterIsInstance<LottoStoreListItem>().map { it.name })
        val header = list.row { it is BriefGameInfo && it.gameOrder == 1147 }
        assertEquals("Draw 1147 (2024-11-23)", header.text(R.id.list_item_brief_game_info_order_date))
        // The per-winner prize is shown in hundreds of millions: 2,451,327,819 is about 24.5, and
        // its after-tax 1,675,389,969 is about 16.8.
        assertEquals("1st: 10 winners, about 24.5 hundred million won each (16.8 after tax)",
            header.text(R.id.list_item_brief_game_info_prize))
        // The last row is a guide rather than a store.
        assertEquals("Winning stores are listed from draw 262 on.", list.rowAt(list.items.size - 1).text(R.id.lotto_store_guide))

        val store = list.row { it is LottoStoreListItem && it.name == "1. 희망복권" }
        assertEquals("광주 동구 금남로 4", store.text(R.id.lotto_store_address))
        store.performClick()
        // Tapping a store opens a geo query built from its address.
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("geo:0,0?q=광주 동구 금남로 4", it.dataString)
        }
        list.row { it is LottoStoreListItem && it.name == "3. 인터넷" }.performClick()
        // The store whose address names a web site opens that site instead of a map.
        assertEquals("https://www.dhlottery.co.kr", shadowOf(activity).nextStartedActivity.dataString)

        list.rowAt(0).findViewById<Spinner>(R.id.lotto_store_filter_sort).setSelection(1)
        // Choosing the second sort entry reorders the headers by first prize and saves 1 in
        // setting_lotto_store_filter.
        until("by 1st prize") { headers() == listOf(1146, 1147, 1145) }
        assertEquals(1, prefs.getInt("setting_lotto_store_filter", 0))

        list.row { it is LottoStoreListItem && it.name == "2. 해피로또" }.performLongClick()
        // A long press on a store of draw 1147 asks about all stores of that draw, and confirming
        // removes its whole group.
        confirmDelete("Delete the stores of draw 1147?")
        until("stores of 1147 deleted") { headers() == listOf(1146, 1145) }
    }

    @Test
    fun tapsJumpBetweenResultsAndStoresAndTheLastInnerTabIsKept() {
        AppStart.launch().use { controller ->
            val activity = controller.get()
            val results = activity.list<LottoWinningAdapter>()
            val stores = activity.list<LottoStoreAdapter>()
            until("lists filled") { results.orders.size == 3 && stores.items.isNotEmpty() }

            // Tapping a result card switches to the stores tab and scrolls the header of the same
            // draw to the top. Tapping a store header does the reverse.
            results.row { it is LottoWinning && it.gameOrder == 1147 }.performClick()
            settle()
            assertEquals(101, activity.innerTab())
            assertEquals(stores.items.indexOfFirst { it is BriefGameInfo && it.gameOrder == 1147 }, stores.firstShown)

            stores.row { it is BriefGameInfo && it.gameOrder == 1146 }.performClick()
            settle()
            assertEquals(100, activity.innerTab())
            assertEquals(results.items.indexOfFirst { it is LottoWinning && it.gameOrder == 1146 }, results.firstShown)

            // Draw 1148 has no stores yet, and draw 87 comes before the first draw with store
            // data. Each of these taps therefore shows a toast and leaves the results tab in
            // place.
            offMain { db.lottoWinningDao().insert(listOf(draw(1148, "20241130", 2_000_000_000, 12), draw(87, "20020615", 1, 1))) }
            until("new draws") { results.orders.size == 5 }
            results.row { it is LottoWinning && it.gameOrder == 1148 }.performClick()
            settle()
            assertEquals("No 1st prize store data for draw 1148 yet.", ShadowToast.getTextOfLatestToast())
            results.row { it is LottoWinning && it.gameOrder == 87 }.performClick()
            settle()
            assertEquals("Winning stores are listed from draw 262 on.", ShadowToast.getTextOfLatestToast())
            assertEquals(100, activity.innerTab())

            // The tab chosen here must be the one the next launch opens on. fresh runs only before
            // the test, so the saved choice carries over to the second launch.
            activity.selectInnerTab(102)
        }
        AppStart.launch().use { assertEquals(102, it.get().innerTab()) }
    }

    @Test
    fun expectedFirstPrizeShowsSalesSplitPerWinnerAndDday() = AppStart.launch().use { controller ->
        val activity = controller.get()
        val asOf = Calendar.getInstance().apply { timeInMillis = 1732341600000 } // 2024-11-23 15:00 KST
        // Stores 85,000,000,000 in sales and 3,000,000,000 for the first prize, dated asOf.
        offMain { db.lottoExpectedPrizeMoneyDao().replace(LottoExpectedPrizeMoney(0, asOf, 85_000_000_000, 3_000_000_000)) }
        activity.selectInnerTab(102)
        val list = activity.list<LottoExpectedPrizeMoneyAdapter>()
        until("expected prize listed") { list.items.count { it is LottoExpectedPrizeMoneyPerPerson } == 15 }

        val current = list.rowAt(0)
        assertEquals("As of 2024-11-23 (토) 15:00", current.text(R.id.lotto_expected_prize_money_standard_time))
        assertEquals("85,000,000,000 won", current.text(R.id.lotto_expected_prize_money_cumulative_sale_money))
        assertEquals("3,000,000,000 won", current.text(R.id.lotto_expected_prize_money_rank_1st))
        assertEquals(drawDay(onSale = true), current.text(R.id.lotto_expected_prize_money_draw_date))
        // Builds one row for each winner count from 1 to 15, each showing the prize divided by
        // that count.
        assertEquals((1..15).toList(), list.items.filterIsInstance<LottoExpectedPrizeMoneyPerPerson>().map { it.winnerNumber })
        // The amounts are taxed after the 1000 ticket price is taken off, at 22% up to 300,000,000
        // and 33% above. For 7 winners, 3,000,000,000 / 7 is cut to 428,571,428, which keeps
        // 320,143,187 after tax. For 15 winners, 200,000,000 − 0.22 × 199,999,000 = 156,000,220.
        for ((winners, prize, afterTax) in listOf(
            Triple(1, "3,000,000,000", "2,043,000,330"),
            Triple(7, "428,571,428", "320,143,187"),
            Triple(15, "200,000,000", "156,000,220"))) {
            val row = list.row { it is LottoExpectedPrizeMoneyPerPerson && it.winnerNumber == winners }
            assertEquals("$winners winners", row.text(R.id.lotto_expected_prize_money_winner_number))
            assertEquals("$prize won", row.text(R.id.lotto_expected_prize_money))
            assertEquals("(after tax $afterTax won)", row.text(R.id.lotto_expected_prize_money_after_tax))
        }

        // Sales closed: next week's draw, no split.
        offMain { db.lottoExpectedPrizeMoneyDao().replace(LottoExpectedPrizeMoney(0, asOf, 0, 0)) }
        // With zero sales and a zero prize, the per-winner rows go away and the date moves to the
        // following week's draw.
        until("sales closed") { list.items.none { it is LottoExpectedPrizeMoneyPerPerson } }
        assertEquals(drawDay(onSale = false), list.rowAt(0).text(R.id.lotto_expected_prize_money_draw_date))
    }

    /** This Saturday (D-DAY on a Saturday) while on sale, else the Saturday after. */
    private fun drawDay(onSale: Boolean): String {
        // The date is computed from the current time in Seoul, not from asOf, so the expected text
        // matches whatever day the test runs.
        val kst = TimeZone.getTimeZone("Asia/Seoul")
        val day = Calendar.getInstance(kst)
        // Counts the days until Saturday: on a Wednesday, (7 − 4 + 7) % 7 = 3. On Saturday the
        // count is 0, which becomes 7 when sales are closed.
        var days = (Calendar.SATURDAY - day.get(Calendar.DAY_OF_WEEK) + 7) % 7
        if (!onSale && days == 0) days = 7
        day.add(Calendar.DATE, days)
        val date = SimpleDateFormat("yyyy-MM-dd (E)", Locale.KOREA).apply { timeZone = kst }.format(day.time)
        // Zero days is shown as D-DAY.
        return "Draw date $date D-${if (days == 0) "DAY" else days}"
    }
}
