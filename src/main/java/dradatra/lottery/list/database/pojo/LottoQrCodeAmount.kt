/*
 * Carries QR-code game totals (count, expense, prize money, amount) as a view-type -1 row.
 */
package dradatra.lottery.list.database.pojo

import dradatra.library.base.ItemViewable

data class LottoQrCodeAmount(
        val totalGameCount: Int,
        val expense: Long,
        val prizeMoney: Long,
        val amount: Long
) : ItemViewable {
    override fun getItemViewType() = -1
}
