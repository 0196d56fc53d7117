/*
 * Room DAO for the lotto_winning table: it bulk-inserts draws, deletes one draw by game order, and
 * exposes three observable lists of draws at or above a minimum game order, each with its own
 * sort. The remaining methods run synchronously and return game-order lists, counts or maxima.
 * Several of them keep only orders from 262 upward and sort by first-rank prize money or
 * winner-composition columns. Room rejects synchronous queries on the main thread by default, so
 * callers must run those off it.
 */
package dradatra.lottery.list.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import java.util.Calendar
import dradatra.lottery.list.database.pojo.LottoWinningLatestDrawDateInfo

/**
 * a DAO for [LottoWinning]
 */
@Dao
interface LottoWinningDao {

    @Insert
    fun insert(lottoWinnings: List<LottoWinning>)

    /**
     * LiveData makes Room re-run the query and emit a fresh list whenever lotto_winning changes,
     * newest game first.
     */
    @Query("SELECT * FROM lotto_winning WHERE game_order >= :minGameOrder ORDER BY game_order DESC")
    fun loadAllOrderByGameOrder(minGameOrder: Int): LiveData<List<LottoWinning>>

    /**
     * Ties on prize money fall back to winner count, then game order, so the sort is fully
     * determined because game_order is unique per row.
     */
    @Query("SELECT * FROM lotto_winning WHERE game_order >= :minGameOrder ORDER BY rank_1st_prize_money DESC, rank_1st_winner_number DESC, game_order DESC")
    fun loadAllOrderByPrizeMoney(minGameOrder: Int): LiveData<List<LottoWinning>>

    @Query("SELECT * FROM lotto_winning WHERE game_order >= :minGameOrder ORDER BY rank_1st_winner_number DESC, rank_1st_prize_money DESC, game_order DESC")
    fun loadAllOrderByWinnerNumber(minGameOrder: Int): LiveData<List<LottoWinning>>

    @Query("SELECT game_order FROM lotto_winning ORDER BY game_order DESC")
    fun getAllOrders(): List<Int>

    /**
     * Matches draws from 262 on that paid a first prize yet still hold -1 in all three first-rank
     * composition columns.
     */
    @Query("SELECT game_order FROM lotto_winning WHERE game_order >= 262 AND rank_1st_prize_money > 0 AND rank_1st_automatic_winner_number == -1 AND rank_1st_manual_winner_number == -1 AND rank_1st_semiautomatic_winner_number == -1 ORDER BY game_order DESC")
    fun getInvalidWinnerCompositionOrders(): List<Int>

    /**
     * LEFT JOIN keeps draws with no lotto_store rows, and GROUP BY folds the one-row-per-store
     * join result back to one entry per order.
     */
    @Query("SELECT game_order FROM lotto_winning LEFT JOIN lotto_store USING (game_order) WHERE rank_1st_prize_money > 0 AND game_order >= 262 GROUP BY game_order ORDER BY game_order DESC")
    fun getValid1stWinnerOrders(): List<Int>

    @Query("SELECT game_order FROM lotto_winning WHERE game_order >= 262 AND rank_1st_prize_money == 0 ORDER BY game_order DESC")
    fun getNone1stWinnerOrders(): List<Int>

    @Query("SELECT COUNT(game_order) FROM lotto_winning WHERE rank_1st_prize_money == 0 AND game_order >= 262")
    fun getNone1stWinnerGameCount(): Int

    /**
     * MAX over an empty table yields NULL, hence the nullable Calendar, and Room needs a type
     * converter to map draw_date to it.
     */
    @Query("SELECT MAX(draw_date) FROM lotto_winning")
    fun getLatestDrawDate(): Calendar?

    @Query("SELECT MAX(draw_date) AS drawDate, rank_1st_automatic_winner_number, rank_1st_manual_winner_number, rank_1st_semiautomatic_winner_number, rank_1st_prize_money AS prizeMoneyRank1st FROM lotto_winning")
    fun getLatestDrawDateInfo(): LottoWinningLatestDrawDateInfo

    @Query("SELECT MAX(game_order) FROM lotto_winning")
    fun getLatestGameOrder(): Int

    @Query("SELECT COUNT(game_order) FROM lotto_winning")
    fun getGameOrderCount(): Int

    /**
     * Removes the row for that game order and does nothing if there is none.
     */
    @Query("DELETE FROM lotto_winning WHERE game_order = :gameOrder")
    fun delete(gameOrder: Int)
}
