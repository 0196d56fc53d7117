/*
 * Extends LottoQrCode with draw data joined from LottoWinning; each added field starts as null,
 * emptyCalendar or -1 until filled.
 */
package dradatra.lottery.list.database.pojo

import java.util.Calendar
import dradatra.library.tools.emptyCalendar
import dradatra.lottery.list.database.LottoQrCode
import dradatra.lottery.list.database.LottoWinning

open class LottoQrCodeDatabaseJoin : LottoQrCode() {

    var prizeMoney: LottoWinning.PrizeMoney? = null

    var winningNumber: LottoWinning.WinningNumber? = null

    var drawDate: Calendar = emptyCalendar

    var rank1stWinnerNumber = -1
}
