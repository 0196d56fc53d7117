/*
 * Translates tab ids into fragments and string resources, and stores the per-category tab order
 * through SettingUtils. setTabIds joins the ids with spaces, and tabIds splits that string back
 * into a list, or uses a fixed default when none is saved. matchedFragment and tabName then turn
 * each id into a screen and a title. Any id they do not know throws IllegalStateException.
 */
package dradatra.lottery.util

import android.content.Context
import androidx.fragment.app.Fragment
import dradatra.library.tools.Log
import dradatra.lottery.R
import dradatra.lottery.list.fragment.LottoExpectedPrizeMoneyFragment
import dradatra.lottery.list.fragment.LottoQrCodeFragment
import dradatra.lottery.list.fragment.LottoStoreFragment
import dradatra.lottery.list.fragment.LottoWinningFragment
import dradatra.lottery.list.fragment.SpeettoFragment
import dradatra.lottery.list.viewpager.LottoPagerFragment
import dradatra.lottery.list.viewpager.SpeettoPagerFragment

object TabUtils {
    private val log = Log(TabUtils::class.java.simpleName)

    /**
     * Builds a new list on each call. A category other than 0, 1 or 2 with no saved order yields
     * an empty list.
     */
    val tabIds: (Context, Int) -> ArrayList<Int> = { context, tabCategory -> ArrayList<Int>().apply {
        when (val order = SettingUtils.tabOrder(context, tabCategory)) {
            // Default order when none has been saved
            null -> when (tabCategory) {
                0 -> {
                    add(10)
                    add(11)
                }
                1 -> {
                    add(100)
                    add(101)
                    add(102)
                    add(104)
                }
                2 -> {
                    add(102000)
                    add(101000)
                    add(10500)
                }
            }
            else -> order.split(" ").forEach {
                // Each token must parse as Int. For example, "102 100 101" becomes [102, 100,
                // 101], and a non-numeric token throws NumberFormatException.
                add(it.toInt())
            }
        }
    }.also {
        log.d { "tabIds() - tabCategory: $tabCategory, tabIds: $it" }
    } }

    fun setTabIds(context: Context, tabCategory: Int, tabIds: List<Int>) {
        // The ids are joined by single spaces, e.g. [101, 100] becomes "101 100", which is the
        // exact separator tabIds splits on.
        tabIds
            .joinToString(separator = " ")
            .also {
                log.d { "setTabIds() - tabCategory: $tabCategory, tabIds: $it" }
            }
            .let {
                SettingUtils.putTabOrder(context, tabCategory, it)
            }
    }

    /**
     * Returns a new fragment on each call; ids 102000, 101000 and 10500 all create
     * SpeettoFragment.
     */
    val matchedFragment: (Int) -> Fragment = { tabId -> when (tabId) {
        10 -> LottoPagerFragment()
        100 -> LottoWinningFragment()
        101 -> LottoStoreFragment()
        102 -> LottoExpectedPrizeMoneyFragment()
        104 -> LottoQrCodeFragment()
        11 -> SpeettoPagerFragment()
        102000, 101000, 10500 -> SpeettoFragment()
        else -> throw IllegalStateException("Wrong tab id.")
    } }
    /**
     * Accepts the same nine ids as matchedFragment, so a new tab id has to be added to both
     * lambdas.
     */
    val tabName: (Int) -> Int = { tabId -> when (tabId) {
        10 -> R.string.lotto
        100 -> R.string.prize_money_per_game_order
        101 -> R.string.store_per_game_order
        102 -> R.string.rank_1st_expected_prize_money
        104 -> R.string.qr_code_record
        11 -> R.string.speetto
        102000 -> R.string.speetto_2000
        101000 -> R.string.speetto_1000
        10500 -> R.string.speetto_500
        else -> throw IllegalStateException("Wrong tab id.")
    } }
}
