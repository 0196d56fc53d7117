/*
 * Room entity for one saved QR code record. It holds the game number, a timestamp, a numbers text
 * and a url. The time_stamp and game_order columns are indexed, and toString joins the fields for
 * debug output.
 */
package dradatra.lottery.list.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar
import dradatra.library.tools.toDebug
import dradatra.library.tools.emptyCalendar

@Entity(tableName = "lotto_qr_code")
open class LottoQrCode {
    /**
     * Left at 0, Room assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    @ColumnInfo(index = true, name = "time_stamp")
    var timeStamp: Calendar = emptyCalendar
    @ColumnInfo(index = true, name = "game_order")
    var gameOrder: Int = 0
    /**
     * Rows left at the empty default are excluded by the DAO's number and order queries.
     */
    @ColumnInfo(name = "numbers")
    var numbers: String = ""
    @ColumnInfo(name = "url")
    var url: String = ""

    override fun toString(): String {
        return "${gameOrder}회 / ${timeStamp.toDebug()} / $numbers / $url"
    }
}
