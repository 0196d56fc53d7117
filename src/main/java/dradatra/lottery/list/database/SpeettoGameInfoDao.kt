/*
 * Room DAO for tbl_speetto_game_info. replace swaps the whole table's contents in one transaction.
 * The other methods read rows for one game type and order, either as LiveData or synchronously, or
 * list the distinct type and order pairs as SpeettoPagerFragment.GameComposition.
 */
package dradatra.lottery.list.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import dradatra.lottery.list.viewpager.SpeettoPagerFragment

/**
 * a DAO for [SpeettoGameInfo]
 */
@Dao
interface SpeettoGameInfoDao {

    @Transaction
    fun replace(gameInfos: List<SpeettoGameInfo>) {
        deleteAll()
        insert(gameInfos)
    }

    /**
     * When two rows share gameType, gameOrder and rank, REPLACE keeps the later one, including
     * duplicates within the same batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(gameInfos: List<SpeettoGameInfo>)

    @Query("DELETE FROM tbl_speetto_game_info")
    fun deleteAll()

    /**
     * Highest rank number comes first.
     */
    @Query("SELECT * FROM tbl_speetto_game_info WHERE gameType = :gameType AND gameOrder = :gameOrder ORDER BY rank DESC")
    fun loadAll(gameType: Int, gameOrder: Int): LiveData<List<SpeettoGameInfo>>

    /**
     * Synchronous version of loadAll that drops rows whose remainCount is -1 or below.
     */
    @Query("SELECT * FROM tbl_speetto_game_info WHERE gameType = :gameType AND gameOrder = :gameOrder AND remainCount > -1 ORDER BY rank DESC")
    fun getAllValidRemainCount(gameType: Int, gameOrder: Int): List<SpeettoGameInfo>

    /**
     * GROUP BY yields each type and order pair once, and Room maps the two columns onto
     * GameComposition by name. The ordering among different types that share a game order is
     * unspecified.
     */
    @Query("SELECT gameType, gameOrder FROM tbl_speetto_game_info GROUP BY gameType, gameOrder ORDER BY gameOrder DESC")
    fun loadCompositions(): LiveData<List<SpeettoPagerFragment.GameComposition>>

    @Query("SELECT gameType, gameOrder FROM tbl_speetto_game_info GROUP BY gameType, gameOrder ORDER BY gameOrder DESC")
    fun getCompositions(): List<SpeettoPagerFragment.GameComposition>

    /**
     * Highest game order stored for the given game type.
     */
    @Query("SELECT MAX(gameOrder) FROM tbl_speetto_game_info WHERE gameType = :gameType")
    fun getLatestGameOrder(gameType: Int): Int
}
