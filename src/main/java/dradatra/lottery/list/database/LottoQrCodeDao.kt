/*
 * Data access for lotto_qr_code: insert, delete by id, counts, distinct numbers and orders, and a
 * live list of all rows with the newest first.
 */
package dradatra.lottery.list.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import dradatra.lottery.list.database.pojo.LottoQrCodeDatabaseJoin
import dradatra.lottery.list.database.pojo.LottoQrCodeNumber

@Dao
interface LottoQrCodeDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(lottoQrCode: LottoQrCode)

    /**
     * Deleting an id that has no row changes nothing.
     */
    @Query("DELETE FROM lotto_qr_code WHERE id = :id")
    fun delete(id: Int)

    @Query("SELECT count(*) FROM lotto_qr_code")
    fun getCount(): Int

    /**
     * DISTINCT collapses identical numbers strings, so two saved codes with the same numbers yield
     * one entry.
     */
    @Query("SELECT DISTINCT numbers FROM lotto_qr_code WHERE numbers != ''")
    fun getAllNumbers(): List<LottoQrCodeNumber>

    @Query("SELECT DISTINCT game_order FROM lotto_qr_code WHERE numbers != ''")
    fun getAllOrders(): List<Int>

    /**
     * Newest first by insertion id rather than by time_stamp. Each row is mapped onto
     * LottoQrCodeDatabaseJoin, and the list re-emits on every table change.
     */
    @Query("SELECT * FROM lotto_qr_code ORDER BY id DESC")
    fun loadAll(): LiveData<List<LottoQrCodeDatabaseJoin>>
}
