/*
 * Pairs a game order with its raw stored number string.
 */
package dradatra.lottery.list.database.pojo

data class LottoQrCodeNumber(
        val gameOrder: Int,
        val numbers: String
)
