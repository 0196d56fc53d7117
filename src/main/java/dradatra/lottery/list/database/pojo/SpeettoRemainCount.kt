/*
 * Holds one rank's remaining and total counts and its prize money, as list view type 1.
 */
package dradatra.lottery.list.database.pojo

import dradatra.library.base.ItemViewable

data class SpeettoRemainCount(
    val gameType: Int,
    val rank: Int,
    val remain: Int,
    val total: Int,
    val prizeMoney: Long
) :
    ItemViewable {

    override fun getItemViewType(): Int = 1
}
