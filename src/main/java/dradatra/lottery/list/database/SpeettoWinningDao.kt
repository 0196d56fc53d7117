/*
 * Room DAO that replaces the whole winning table atomically and observes the winnings for one game
 * type and order.
 */
package dradatra.lottery.list.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * a DAO for [SpeettoWinning]
 */
@Dao
interface SpeettoWinningDao {

    @Transaction
    fun replace(winnings: List<SpeettoWinning>) {
        deleteAll()
        insert(winnings)
    }

    /**
     * IGNORE drops rows that clash on the unique index and keeps the first copy, unlike the
     * REPLACE used for game info.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(winnings: List<SpeettoWinning>)

    @Query("DELETE FROM tbl_speetto_winning")
    fun deleteAll()

    /**
     * There is no ORDER BY, so the row order is whatever SQLite returns.
     */
    @Query("SELECT * FROM tbl_speetto_winning WHERE gameType = :gameType AND gameOrder = :gameOrder")
    fun loadAll(gameType: Int, gameOrder: Int): LiveData<List<SpeettoWinning>>
}
