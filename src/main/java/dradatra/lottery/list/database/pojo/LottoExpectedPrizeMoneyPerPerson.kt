/*
 * Pairs a winner count with prize money as a view-type-1 list row.
 */
package dradatra.lottery.list.database.pojo

import dradatra.library.base.ItemViewable

data class LottoExpectedPrizeMoneyPerPerson(
        val winnerNumber: Int,
        val prizeMoney: Long
) : ItemViewable {
    override fun getItemViewType() = 1
}
