/*
 * Room entity for tbl_speetto_winning, holding one payout record per game type, order, rank and
 * store. It is also a list item of view type 3.
 */
package dradatra.lottery.list.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Calendar
import dradatra.library.base.ItemViewable
import dradatra.library.tools.emptyCalendar
import dradatra.library.tools.toDebug
import dradatra.lottery.constant.COMMA_FORMAT

/**
 * an entity of 스피또 당첨 정보
 */
@Entity(tableName = "tbl_speetto_winning",
        indices = [Index(value = ["gameType", "gameOrder", "rank", "storeAddress"], unique = true)])
/**
 * Because storeAddress is part of the unique index, the same rank won at different stores gives
 * separate rows. A repeat at the same address is dropped by the IGNORE insert.
 */
data class SpeettoWinning(
        @PrimaryKey(autoGenerate = true) val id: Int = 0,
        var gameType: Int = 0,
        var gameOrder: Int = 0,
        var rank: Int = 0,
        var prizeMoney: Long = 0,
        var payDate: Calendar = emptyCalendar,
        var storeName: String = "",
        var storeAddress: String = ""
) : ItemViewable { // 3

    override fun toString(): String = "스피또$gameType ${gameOrder}회 / ${rank}등 / 당첨금 ${COMMA_FORMAT.format(prizeMoney)}원 / 지급일 ${payDate.toDebug()} / $storeName / $storeAddress"

    /**
     * Returns 3, which tells these rows apart from SpeettoGameInfo's 6.
     */
    override fun getItemViewType(): Int = 3
}
