package dradatra.lottery.list.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import java.util.Calendar
import dradatra.lottery.list.database.pojo.LottoWinningLatestDrawDateInfo

/**
 * a DAO for [LottoOrder]
 */
@Dao
interface LottoWinningDao {

    @Insert
    fun insert(orders: List<LottoOrder>)

    @Query("DELETE FROM tbl_lotto_order WHERE id = :id ")
    fun delete(id: Int)

    @Query("SELECT * FROM tbl_lotto_order ORDER BY id ASC")
    fun getAllOrders(): List<LottoOrder>

    // sortDirection: 0 sorts ascending, any other value descending
    @Query("SELECT * FROM tbl_lotto_order ORDER BY CASE WHEN :sortDirection = 0 THEN gameOrder END ASC, CASE WHEN :sortDirection != 0 THEN gameOrder END DESC")
    fun loadAllOrderByGameOrder(sortDirection: Int): LiveData<List<LottoOrder>>

    /**
     * Ties on winnerNumber always fall back to gameOrder DESC, whatever the sort direction.
     */
    @Query("SELECT * FROM tbl_lotto_order ORDER BY CASE WHEN :sortDirection = 0 THEN winnerNumber END ASC, CASE WHEN :sortDirection != 0 THEN winnerNumber END DESC, gameOrder DESC")
    fun loadAllOrderByWinnerNumber(sortDirection: Int): LiveData<List<LottoOrder>>

    @Query("SELECT * FROM tbl_lotto_order ORDER BY CASE WHEN :sortDirection = 0 THEN prizeMoney END ASC, CASE WHEN :sortDirection != 0 THEN prizeMoney END DESC, gameOrder DESC")
    fun loadAllOrderByPrizeMoney(sortDirection: Int): LiveData<List<LottoOrder>>

    /**
     * On an empty table MAX returns SQL NULL.
     */
    @Query("SELECT MAX(gameOrder) FROM tbl_lotto_order")
    fun getLatestGameOrder(): Int

    @Query("SELECT COUNT(gameOrder) FROM tbl_lotto_order")
    fun getGameOrderCount(): Int

    @Query("SELECT * FROM tbl_lotto_order WHERE winnerNumber != 1 ORDER BY gameOrder DESC, winnerNumber DESC")
    fun getNone1stWinnerOrders(): List<LottoOrder>

    /**
     * Counts distinct games, so several non-first rows of one game count once.
     */
    @Query("SELECT COUNT(DISTINCT gameOrder) FROM tbl_lotto_order WHERE winnerNumber != 1")
    fun getNone1stWinnerGameCount(): Int

    @Query("SELECT * FROM tbl_lotto_order WHERE winnerNumber == 1 ORDER BY gameOrder DESC, winnerCompositionValue DESC")
    fun getValid1stWinnerOrders(): List<LottoOrder>

    /**
     * Only first-place rows with a composition whose value lies outside 3..7, e.g. 2 or 8, are
     * returned.
     */
    @Query("SELECT * FROM tbl_lotto_order WHERE winnerNumber == 1 AND winnerComposition IS NOT NULL AND (winnerCompositionValue < 3 OR winnerCompositionValue > 7) ORDER BY gameOrder DESC, winnerCompositionValue DESC")
    fun getInvalidWinnerCompositionOrders(): List<LottoOrder>

    /**
     * MAX and MIN are computed independently over the whole table, so prizeMoney need not belong
     * to the row holding the latest standardDate.
     */
    @Query("SELECT gameOrder AS gameOrder, MAX(standardDate) AS standardDate, MIN(prizeMoney) AS prizeMoney FROM tbl_lotto_order")
    fun getLatestDrawDateInfo(): LottoWinningLatestDrawDateInfo

    @Query("SELECT MAX(standardDate) FROM tbl_lotto_order")
    fun getLatestDrawDate(): Calendar
}
