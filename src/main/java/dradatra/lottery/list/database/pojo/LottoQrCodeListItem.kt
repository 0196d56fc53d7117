/*
 * Turns one joined QR-code record into a list row: init copies the join's fields, splits the
 * number string into ranked per-game picks, then totals cost and winnings. Derived values are
 * fixed in init, so later changes to the inherited vars don't update them.
 */
package dradatra.lottery.list.database.pojo

import dradatra.library.base.ItemViewable
import dradatra.lottery.constant.LOTTO_QR_CODE_TIME_STAMP_FORMAT
import dradatra.lottery.util.afterTaxRaw
import dradatra.lottery.util.getLottoTicketPrice
import dradatra.lottery.util.toLottoRank

// lotto_qr_code 테이블과 join(LottoWinning 테이블)한 결과를 wrapping 한 객체
class LottoQrCodeListItem(join: LottoQrCodeDatabaseJoin) : LottoQrCodeDatabaseJoin(), ItemViewable {

    val convertedTimeStamp: String
    val perGames: List<PerGame>
    val amountExpense: Long
    val amountPrizeMoney: Long

    /**
     * Copies come first because getPerGames and the totals read numbers, winningNumber, gameOrder
     * and prizeMoney from this, not from join.
     */
    init {
        this.id = join.id
        this.timeStamp = join.timeStamp
        this.gameOrder = join.gameOrder
        this.numbers = join.numbers
        this.url = join.url
        this.drawDate = join.drawDate
        this.rank1stWinnerNumber = join.rank1stWinnerNumber
        this.winningNumber = join.winningNumber
        this.prizeMoney = join.prizeMoney

        convertedTimeStamp = LOTTO_QR_CODE_TIME_STAMP_FORMAT.format(join.timeStamp.time)
        perGames = getPerGames(this)

        // Expense is game count times this draw's ticket price: at 1000 each, five games cost
        // 5000.
        amountExpense = (perGames.size * getLottoTicketPrice(gameOrder)).toLong()

        var prizeMoney = 0L
        for (perGame in perGames) {
            // The local prizeMoney shadows the property, hence this.prizeMoney; games without
            // joined prize data or with rank -1 are skipped.
            if (this.prizeMoney != null && perGame.resultRank != -1) {
                val lottoTicketPrice = getLottoTicketPrice(this.gameOrder)
                prizeMoney += when (perGame.resultRank) {
                    // Ranks 1-3 are reduced by afterTaxRaw with the ticket price; ranks 4 and 5
                    // add the stored amount as is; other ranks add nothing.
                    1 -> this.prizeMoney!!.rank1st.afterTaxRaw(lottoTicketPrice)
                    2 -> this.prizeMoney!!.rank2nd.afterTaxRaw(lottoTicketPrice)
                    3 -> this.prizeMoney!!.rank3rd.afterTaxRaw(lottoTicketPrice)
                    4 -> this.prizeMoney!!.rank4th
                    5 -> this.prizeMoney!!.rank5th
                    else -> continue
                }
            }
        }
        amountPrizeMoney = prizeMoney
    }

    /**
     * Each space-separated token holds six two-digit numbers: "010203040506" gives [1, 2, 3, 4, 5,
     * 6]; a token shorter than 12 characters makes substring throw.
     */
    private fun getPerGames(item: LottoQrCodeListItem): List<PerGame> {
        return mutableListOf<PerGame>().apply {
            item.numbers.split(" ").forEach {
                val selectedNumbers = mutableListOf<Int>().apply {
                    add(it.substring(0, 2).toInt())
                    add(it.substring(2, 4).toInt())
                    add(it.substring(4, 6).toInt())
                    add(it.substring(6, 8).toInt())
                    add(it.substring(8, 10).toInt())
                    add(it.substring(10, 12).toInt())
                }
                // -1 when no winning number was joined.
                val resultRank = item.winningNumber?.let { selectedNumbers.toLottoRank(it) } ?: -1
                add(PerGame(resultRank, selectedNumbers))
            }
        }
    }

    override fun getItemViewType() = 1

    data class PerGame(val resultRank: Int, val numbers: List<Int>)
}
