/*
 * Latest draw's date, its nullable, reassignable winner composition and the rank-1 prize money.
 */
package dradatra.lottery.list.database.pojo

import java.util.Calendar
import dradatra.lottery.list.database.LottoWinning

data class LottoWinningLatestDrawDateInfo(
        val drawDate: Calendar,
        var winnerComposition: LottoWinning.WinnerComposition?,
        val prizeMoneyRank1st: Long
)
