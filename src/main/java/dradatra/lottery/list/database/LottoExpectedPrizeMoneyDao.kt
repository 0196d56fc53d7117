/*
 * Data access for lotto_expected_prize_money, where replace keeps the table down to the single row
 * last written.
 */
package dradatra.lottery.list.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import java.util.Calendar

@Dao
interface LottoExpectedPrizeMoneyDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(lottoExpectedPrizeMoney: LottoExpectedPrizeMoney)

    @Query("DELETE FROM lotto_expected_prize_money")
    fun deleteAll()

    /**
     * Runs the delete and the insert in one transaction, so no reader sees the table empty between
     * them. The insert cannot conflict after deleteAll, so the new row is always stored.
     */
    @Transaction
    fun replace(lottoExpectedPrizeMoney: LottoExpectedPrizeMoney) {
        deleteAll()
        insert(lottoExpectedPrizeMoney)
    }

    /**
     * Emits the row with the earliest standard_time, or null while the table is empty. It re-emits
     * whenever the table changes.
     */
    @Query("SELECT * FROM lotto_expected_prize_money ORDER BY standard_time ASC LIMIT 1")
    fun load(): LiveData<LottoExpectedPrizeMoney?>

    @Query("SELECT standard_time FROM lotto_expected_prize_money ORDER BY standard_time ASC LIMIT 1")
    fun getStandardTime(): Calendar
}
