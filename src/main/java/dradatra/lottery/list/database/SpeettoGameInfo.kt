/*
 * Room entity for tbl_speetto_game_info, holding one row per game type, game order and rank. It is
 * also an ItemViewable list item of view type 6. The unique index on those three columns is what
 * lets the REPLACE insert in SpeettoGameInfoDao overwrite an existing rank row.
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
 * an entity of 스피또 게임 정보 테이블
 */
@Entity(tableName = "tbl_speetto_game_info",
        indices = [Index(value = ["gameType", "gameOrder", "rank"], unique = true)])
/**
 * An id of 0 lets Room autogenerate the key. remainCount defaults to -1, which
 * getAllValidRemainCount excludes.
 */
data class SpeettoGameInfo(
        @PrimaryKey(autoGenerate = true) val id: Int = 0,
        var gameType: Int = 0,
        var gameOrder: Int = 0,
        var standardTime: Calendar = emptyCalendar,
        var releaseRate: Float = 0f,
        var rank: Int = 0,
        var prizeMoney: Long = -1,
        var inKindPrize: String? = null,
        var remainCount: Int = -1,
        var winningCount: Int = 0,
        var winningProbability: String = ""
) : ItemViewable { // 6

    /**
     * Readable dump for logging, with money and counts grouped by COMMA_FORMAT.
     */
    override fun toString(): String = "스피또$gameType ${gameOrder}회 / 기준일 ${standardTime.toDebug()} / 출고율 $releaseRate% / ${rank}등 / 당첨금 ${COMMA_FORMAT.format(prizeMoney)}원 / 상품 $inKindPrize / 남은수량 ${COMMA_FORMAT.format(remainCount)}매 / 당첨매수 ${COMMA_FORMAT.format(winningCount)}매 / 당첨확률 $winningProbability"

    /**
     * Returns 6, which tells these rows apart from SpeettoWinning rows, which return 3.
     */
    override fun getItemViewType(): Int = 6
}
