/*
 * Checks list rules first without the UI and then on a launched screen. These are the draw and
 * store sort orders with their tie-breaking, the price filter, and the after-tax sums with the
 * rank-3 exemption. The view models are created directly on the application and read through their
 * LiveData, while rows are written off the main thread with offMain.
 */
package dradatra.lottery.lottotabs

import android.view.View
import android.widget.TextView
import dradatra.lottery.AppStart
import dradatra.lottery.R
import dradatra.lottery.list.adapter.LottoWinningAdapter
import dradatra.lottery.list.database.LottoStore
import dradatra.lottery.list.database.LottoWinning
import dradatra.lottery.list.database.pojo.BriefGameInfo
import dradatra.lottery.list.viewmodel.LottoStoreViewModel
import dradatra.lottery.list.viewmodel.LottoWinningViewModel
import dradatra.lottery.lottotabs.LottoUi.db
import dradatra.lottery.lottotabs.LottoUi.draw
import dradatra.lottery.AppStart.offMain
import dradatra.lottery.lottotabs.LottoUi.list
import dradatra.lottery.lottotabs.LottoUi.orders
import dradatra.lottery.lottotabs.LottoUi.row
import dradatra.lottery.lottotabs.LottoUi.until
import dradatra.lottery.util.afterTax
import dradatra.lottery.util.afterTaxRaw
import dradatra.lottery.util.getLottoTicketPrice
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LottoListRulesTest {

    @Before
    fun setUp() = AppStart.fresh()

    @Test
    fun sortOrdersBreakTiesAndThePriceFilterStartsAtDraw88() {
        offMain {
            // Draws 87, 88 and 500 share the same third argument, and 600 differs from 500 only in
            // that argument, so the sorted lists below show how ties are broken.
            db.lottoWinningDao().insert(listOf(
                draw(87, "20020615", 3_000_000_000, 2),
                draw(88, "20020622", 3_000_000_000, 2),
                draw(500, "20120616", 3_000_000_000, 5),
                draw(600, "20140614", 1_000_000_000, 5),
                draw(700, "20160611", 0, 0)))
            db.lottoStoreDao().insert(listOf(
                LottoStore(gameOrder = 600, name = "a", address = "x"),
                LottoStore(gameOrder = 500, name = "b", address = "y"),
                LottoStore(gameOrder = 800, name = "c", address = "z")))
        }
        fun draws(filter: Int) = LottoWinningViewModel(AppStart.app).run {
            // An observer must be attached for items to be computed; until then waits for the
            // first value.
            items.observeForever {}
            setFilter(filter)
            until("draw filter $filter") { items.value != null }
            items.value!!.filterIsInstance<LottoWinning>().map { it.gameOrder }
        }
        fun storeDraws(filter: Int) = LottoStoreViewModel(AppStart.app).run {
            items.observeForever {}
            setFilter(filter)
            until("store filter $filter") { items.value != null }
            items.value!!.filterIsInstance<BriefGameInfo>().map { it.gameOrder }
        }
        // 65537 lists the draws newest first, and 131073 gives the same order without draw 87, the
        // only draw below 88. The orders under 65538 and 65540 keep 500 ahead of 600 and 88 ahead
        // of 87, so equal values fall back to the other figure and then to the newer draw.
        assertEquals(listOf(700, 600, 500, 88, 87), draws(65537))
        assertEquals(listOf(700, 600, 500, 88), draws(131073))
        assertEquals(listOf(500, 88, 87, 600, 700), draws(65538))
        assertEquals(listOf(500, 600, 88, 87, 700), draws(65540))
        assertEquals(listOf(800, 600, 500), storeDraws(0))
        // Draw 800 has stores but no draw row. When sorted by the draws' figures it comes last,
        // while the default order is newest first.
        assertEquals(listOf(500, 600, 800), storeDraws(1))
    }

    @Test
    fun afterTaxSplitsAt300MillionSparesTheTicketPriceAndRank3IsTaxFreeFrom2023UpTo2Million() {
        assertEquals(2000L, getLottoTicketPrice(87))
        assertEquals(1000L, getLottoTicketPrice(88))
        // Tax is taken on the prize less the ticket price: 1,000,000 − 0.22 × 999,000 = 780,220.
        // At 300,001,000 the taxed part is exactly 300,000,000. Above that, 33% applies, so 1e9
        // with no ticket price keeps 1e9 − (66,000,000 + 231,000,000) = 703,000,000. afterTax with
        // a ticket price of 1000 gives the formatted 703,000,330.
        assertEquals(780_220L, 1_000_000L afterTaxRaw 1000)
        assertEquals(234_001_000L, 300_001_000L afterTaxRaw 1000)
        assertEquals(703_000_000L, 1_000_000_000L afterTaxRaw 0)
        assertEquals("703,000,330", 1_000_000_000L afterTax 1000)

        AppStart.launch().use { controller ->
            val list = controller.get().list<LottoWinningAdapter>()
            until("bundled draws") { list.orders.size == 3 }
            offMain {
                db.lottoWinningDao().insert(listOf(
                    draw(87, "20020615", 1, 1, prize3rd = 1_500_000),
                    draw(1050, "20221224", 1, 1, prize3rd = 1_500_000),
                    draw(1052, "20230107", 1, 1, prize3rd = 2_000_000),
                    draw(1053, "20230114", 1, 1, prize3rd = 2_000_001)))
            }
            // The list holds the 3 bundled draws plus the 4 inserted ones.
            until("draws listed") { list.orders.size == 7 }
            fun rank3AfterTax(order: Int) = list.row { it is LottoWinning && it.gameOrder == order }
                .findViewById<View>(R.id.lotto_winning_rank_3rd)
                .findViewById<TextView>(R.id.lotto_winning_prize_money_after_tax)
                .let { if (it.visibility == View.VISIBLE) it.text.toString() else null }
            // With draw 87's ticket price of 2000, the result is 1,500,000 − 0.22 × 1,498,000 =
            // 1,170,440; draw 1050 in late 2022, with a price of 1000, gives 1,170,220. From 2023,
            // a rank-3 prize of at most 2,000,000 hides the after-tax line. A prize of 2,000,001
            // is taxed again: 2,000,001 − 0.22 × 1,999,001 rounds to 1,560,221.
            assertEquals("(after tax 1,170,440 won)", rank3AfterTax(87))
            assertEquals("(after tax 1,170,220 won)", rank3AfterTax(1050))
            assertEquals(null, rank3AfterTax(1052))
            assertEquals("(after tax 1,560,221 won)", rank3AfterTax(1053))
        }
    }
}
