/*
 * Copies a LottoWinning and ranks a user's selected numbers against its winning numbers, for
 * search results of view type -2.
 */
package dradatra.lottery.list.database.pojo

import dradatra.lottery.list.database.LottoWinning
import dradatra.lottery.util.toLottoRank

class SearchLottoWinning(
        winning: LottoWinning,
        val selectedNumbers: List<Int>
) : LottoWinning() {

    val virtualRank: Int

    init {
        gameOrder = winning.gameOrder
        drawDate = winning.drawDate
        winningNumber = winning.winningNumber
        winnerComposition = winning.winnerComposition
        prizeMoney = winning.prizeMoney
        winnerNumber = winning.winnerNumber
        // Must follow the winningNumber copy, since the rank is computed from this object's field.
        virtualRank = selectedNumbers.toLottoRank(winningNumber)
    }

    override fun getItemViewType() = -2
}
