/*
 * Builds the expected-prize list: the stored prize record labeled with its Saturday draw date and
 * a D-day count, a small ad, and, while sales are open, the 1st prize split among 1 to 15 winners
 * with a large ad inside. initItems runs this again for each database emission through switchMap
 * and a liveData block.
 */
package dradatra.lottery.list.viewmodel

import android.app.Application
import android.text.format.DateUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.liveData

import java.util.ArrayList
import java.util.Calendar

import dradatra.library.base.ItemViewable
import dradatra.library.tools.copyUntilDate
import dradatra.library.tools.defaultContext
import dradatra.library.tools.dayOfWeek
import dradatra.library.tools.getKstCalendar
import dradatra.lottery.R
import dradatra.lottery.constant.LOTTO_EXPECTED_PRIZE_MONEY_DRAW_DATE_FORMAT
import dradatra.lottery.list.BaseListAdapter.Companion.TYPE_AD_LARGE
import dradatra.lottery.list.BaseListAdapter.Companion.TYPE_AD_SMALL
import dradatra.lottery.list.BaseListViewModel
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.LottoExpectedPrizeMoney
import dradatra.lottery.list.database.pojo.LottoExpectedPrizeMoneyPerPerson
import dradatra.lottery.list.database.pojo.SubTitle

class LottoExpectedPrizeMoneyViewModel(application: Application) :
    BaseListViewModel(application) {
    /**
     * switchMap drops the previous result LiveData and follows the new one, so the list is rebuilt
     * whenever the stored record changes.
     */
    override fun initItems(): LiveData<List<Any>?> =

 AppDatabase.getInstance(
                getApplication()
            ).lottoExpectedPrizeMoneyDao().load().switchMap { expectedPrizeMoney ->
            liveData(defaultContext()) {
                if (expectedPrizeMoney == null) {
                    // A missing record gives a null list, not an empty one.
                    emit(null)
                    return@liveData
                }
                // Either value at 0 counts as not sold: the draw moves to the following Saturday
                // and no per-person rows are added.
                val isSold = expectedPrizeMoney.cumulativeSaleMoney > 0
                        && expectedPrizeMoney.prizeMoney1st > 0
                val ret = ArrayList<Any>().apply {
                    val calendar = getKstCalendar()
                    // While sales are open the draw is this Saturday (today included), otherwise the next one
                    if (isSold) {
                        while (calendar.dayOfWeek != Calendar.SATURDAY) {
                            calendar.add(Calendar.DATE, 1)
                        }
                    } else {
                        // The do-while always moves at least one day, so an unsold Saturday jumps
                        // 7 days ahead, while the loop above keeps a Saturday; from a Thursday
                        // both reach the Saturday 2 days on.
                        do { calendar.add(Calendar.DATE, 1) }
                        while (calendar.dayOfWeek != Calendar.SATURDAY)
                    }
                    val drawDate = String.format(
                        getApplication<Application>().getString(R.string.draw_date_s),
                        LOTTO_EXPECTED_PRIZE_MONEY_DRAW_DATE_FORMAT.format(calendar.time)
                    )
                    val drawDay = calendar.copyUntilDate()
                    val today = getKstCalendar().copyUntilDate()
                    // whole days until the draw
                    val diff = ((drawDay.timeInMillis - today.timeInMillis) / DateUtils.DAY_IN_MILLIS).toInt()
                    // Two days out prints D-2; only the sold branch can give 0 and so D-DAY.
                    val date = String.format(
                        "D-%s",
                        when (diff) {
                            0 -> "DAY"
                            else -> diff
                        }
                    )
                    // 회차정보
                    val roundInfo = String.format("%s %s", drawDate, date)
                    // The label is written into the loaded record itself, which becomes the first
                    // item.
                    expectedPrizeMoney.uiDrawDate = roundInfo
                    add(expectedPrizeMoney)
                    add(ItemViewable { TYPE_AD_SMALL })
                    when (isSold) {
                        true -> {
                            add(SubTitle(R.string.expected_1st_prize_money_per_person))
                            for (i in 1..15) {
                                add(LottoExpectedPrizeMoneyPerPerson(
                                    i,
                                    expectedPrizeMoney.prizeMoney1st / i
                                ))
                            }
                            // With sales open the list holds 18 items, so index 12 puts the large
                            // ad between the 9- and 10-winner rows, leaving six rows after it.
                            add(size - 6, ItemViewable {
                                TYPE_AD_LARGE
                            })
                        }

                        else -> {
                            //do nothing
                        }
                    }
                }.toList()

                emit(ret)
            }
        }
}
