/*
 * Flat list row for a store tied to one draw, with its winner count and prize; view type 1.
 */
package dradatra.lottery.list.database.pojo

import java.util.Calendar
import dradatra.library.base.ItemViewable

data class LottoStoreListItem(
        val id: Int,
        val gameOrder: Int,
        val drawDate: Calendar,
        val winnerNumber: Int,
        val prizeMoney: Long,
        val name: String,
        val address: String
) : ItemViewable {
    override fun getItemViewType() = 1
}
