/*
 * Implements LottoQrCodeDao on a Room database: it stores scanned QR code rows in lotto_qr_code,
 * reads them back joined with lotto_winning, lists numbers and distinct game orders, counts rows
 * and deletes by id. Writes and one-shot reads run through performBlocking on the caller's thread.
 * loadAll instead returns LiveData that the invalidation tracker re-queries whenever either table
 * changes. Timestamps cross the database as Long through one shared CalendarConverter, used by
 * both the insert adapter and loadAll. Every query prepares a statement, steps it and closes it in
 * a finally block, so a failing read still releases it.
 */
package dradatra.lottery.list.database

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import dradatra.lottery.list.database.LottoWinning.PrizeMoney
import dradatra.lottery.list.database.LottoWinning.WinningNumber
import dradatra.lottery.list.database.pojo.LottoQrCodeDatabaseJoin
import dradatra.lottery.list.database.pojo.LottoQrCodeNumber

@Suppress(names = ["UNCHECKED_CAST"])
public class LottoQrCodeDao_Impl(
  __db: RoomDatabase,
) : LottoQrCodeDao {
  private val __db: RoomDatabase

  /**
   * One converter instance serves both directions: fromCalendar when binding inserts and
   * toCalendar when loadAll reads rows.
   */
  private val __calendarConverter: CalendarConverter

  /**
   * Built once in init and reused by every insert call.
   */
  private val __insertAdapterOfLottoQrCode: EntityInsertAdapter<LottoQrCode>
  init {
    this.__db = __db
    this.__calendarConverter = CalendarConverter()
    this.__insertAdapterOfLottoQrCode = object : EntityInsertAdapter<LottoQrCode>() {
      // nullif turns an id of 0 into NULL, so a new entity leaves its key to the database; a
      // nonzero id is stored as given, and a clash aborts the statement.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `lotto_qr_code` (`id`,`time_stamp`,`game_order`,`numbers`,`url`) VALUES (nullif(?, 0),?,?,?,?)"

      // Bind positions 1 to 5 follow the column list in createQuery, so reordering one side
      // without the other stores fields in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: LottoQrCode) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, __calendarConverter.fromCalendar(entity.timeStamp))
        statement.bindLong(3, entity.gameOrder.toLong())
        statement.bindText(4, entity.numbers)
        statement.bindText(5, entity.url)
      }
    }
  }

  public override fun insert(code: LottoQrCode) {
    // The flags are read-only false and in-transaction true, so the insert runs as a write inside
    // a transaction.
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfLottoQrCode.insert(_connection, code)
    }
  }

  public override fun loadAll(): LiveData<List<LottoQrCodeDatabaseJoin>> {
    // LEFT JOIN keeps QR codes that have no lotto_winning row for their game order. For those
    // codes every joined column is NULL. Rows come newest game first, then newest scan first
    // within a game.
    val _sql: String = "SELECT id, time_stamp, game_order, numbers, url, lotto_winning.draw_date AS drawDate, lotto_winning.rank_1st_winner_number AS rank1stWinnerNumber, lotto_winning.winning_number_1st AS winning_number_1st, lotto_winning.winning_number_2nd AS winning_number_2nd, lotto_winning.winning_number_3rd AS winning_number_3rd, lotto_winning.winning_number_4th AS winning_number_4th, lotto_winning.winning_number_5th AS winning_number_5th, lotto_winning.winning_number_6th AS winning_number_6th, lotto_winning.winning_number_bonus AS winning_number_bonus, lotto_winning.rank_1st_prize_money AS rank_1st_prize_money, lotto_winning.rank_2nd_prize_money AS rank_2nd_prize_money, lotto_winning.rank_3rd_prize_money AS rank_3rd_prize_money, lotto_winning.rank_4th_prize_money AS rank_4th_prize_money, lotto_winning.rank_5th_prize_money AS rank_5th_prize_money FROM lotto_qr_code LEFT JOIN lotto_winning USING (game_order) ORDER BY game_order DESC, time_stamp DESC"
    // Listing both tables makes the LiveData re-run this query after a write to either one, so a
    // new winning result also refreshes the joined codes.
    return __db.invalidationTracker.createLiveData(arrayOf("lotto_qr_code", "lotto_winning"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The indexes are fixed positions in the SELECT list, so they must change whenever the
        // query's column order changes.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTimeStamp: Int = 1
        val _columnIndexOfGameOrder: Int = 2
        val _columnIndexOfNumbers: Int = 3
        val _columnIndexOfUrl: Int = 4
        val _columnIndexOfDrawDate: Int = 5
        val _columnIndexOfRank1stWinnerNumber: Int = 6
        val _columnIndexOfNumber1st: Int = 7
        val _columnIndexOfNumber2nd: Int = 8
        val _columnIndexOfNumber3rd: Int = 9
        val _columnIndexOfNumber4th: Int = 10
        val _columnIndexOfNumber5th: Int = 11
        val _columnIndexOfNumber6th: Int = 12
        val _columnIndexOfNumberBonus: Int = 13
        val _columnIndexOfRank1st: Int = 14
        val _columnIndexOfRank2nd: Int = 15
        val _columnIndexOfRank3rd: Int = 16
        val _columnIndexOfRank4th: Int = 17
        val _columnIndexOfRank5th: Int = 18
        val _result: MutableList<LottoQrCodeDatabaseJoin> = mutableListOf()
        while (_stmt.step()) {
          val _item: LottoQrCodeDatabaseJoin
          // Embedded values stay null when all of their joined columns are null
          val _tmpNumber: WinningNumber?
          if (_stmt.isNull(_columnIndexOfNumber1st) && _stmt.isNull(_columnIndexOfNumber2nd) &&
              _stmt.isNull(_columnIndexOfNumber3rd) && _stmt.isNull(_columnIndexOfNumber4th) &&
              _stmt.isNull(_columnIndexOfNumber5th) && _stmt.isNull(_columnIndexOfNumber6th) &&
              _stmt.isNull(_columnIndexOfNumberBonus)) {
            // All seven numbers being NULL means no winning row matched, so the item gets a null
            // winningNumber instead of an object full of zeros.
            _tmpNumber = null
          } else {
            _tmpNumber = WinningNumber()
            _tmpNumber.number1st = _stmt.getLong(_columnIndexOfNumber1st).toInt()
            _tmpNumber.number2nd = _stmt.getLong(_columnIndexOfNumber2nd).toInt()
            _tmpNumber.number3rd = _stmt.getLong(_columnIndexOfNumber3rd).toInt()
            _tmpNumber.number4th = _stmt.getLong(_columnIndexOfNumber4th).toInt()
            _tmpNumber.number5th = _stmt.getLong(_columnIndexOfNumber5th).toInt()
            _tmpNumber.number6th = _stmt.getLong(_columnIndexOfNumber6th).toInt()
            _tmpNumber.numberBonus = _stmt.getLong(_columnIndexOfNumberBonus).toInt()
          }
          val _tmpPrizeMoney: PrizeMoney?
          if (_stmt.isNull(_columnIndexOfRank1st) && _stmt.isNull(_columnIndexOfRank2nd) &&
              _stmt.isNull(_columnIndexOfRank3rd) && _stmt.isNull(_columnIndexOfRank4th) &&
              _stmt.isNull(_columnIndexOfRank5th)) {
            // Likewise, prizeMoney stays null only when all five prize columns are NULL.
            _tmpPrizeMoney = null
          } else {
            _tmpPrizeMoney = PrizeMoney()
            _tmpPrizeMoney.rank1st = _stmt.getLong(_columnIndexOfRank1st)
            _tmpPrizeMoney.rank2nd = _stmt.getLong(_columnIndexOfRank2nd)
            _tmpPrizeMoney.rank3rd = _stmt.getLong(_columnIndexOfRank3rd)
            _tmpPrizeMoney.rank4th = _stmt.getLong(_columnIndexOfRank4th)
            _tmpPrizeMoney.rank5th = _stmt.getLong(_columnIndexOfRank5th)
          }
          _item = LottoQrCodeDatabaseJoin()
          _item.id = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmp: Long
          _tmp = _stmt.getLong(_columnIndexOfTimeStamp)
          // This reverses the fromCalendar conversion used in insert, turning the stored Long back
          // into a Calendar.
          _item.timeStamp = __calendarConverter.toCalendar(_tmp)
          _item.gameOrder = _stmt.getLong(_columnIndexOfGameOrder).toInt()
          _item.numbers = _stmt.getText(_columnIndexOfNumbers)
          _item.url = _stmt.getText(_columnIndexOfUrl)
          val _tmp_1: Long
          _tmp_1 = _stmt.getLong(_columnIndexOfDrawDate)
          _item.drawDate = __calendarConverter.toCalendar(_tmp_1)
          _item.rank1stWinnerNumber = _stmt.getLong(_columnIndexOfRank1stWinnerNumber).toInt()
          _item.winningNumber = _tmpNumber
          _item.prizeMoney = _tmpPrizeMoney
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllNumbers(): List<LottoQrCodeNumber> {
    // Same ordering as loadAll. Each row gives one entry, so a game order appears once per saved
    // code.
    val _sql: String = "SELECT game_order AS gameOrder, numbers FROM lotto_qr_code ORDER BY game_order DESC, time_stamp DESC"
    // The flags are read-only true and in-transaction false, the pattern shared by every lookup
    // below.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfGameOrder: Int = 0
        val _columnIndexOfNumbers: Int = 1
        val _result: MutableList<LottoQrCodeNumber> = mutableListOf()
        while (_stmt.step()) {
          val _item: LottoQrCodeNumber
          val _tmpGameOrder: Int
          _tmpGameOrder = _stmt.getLong(_columnIndexOfGameOrder).toInt()
          val _tmpNumbers: String
          _tmpNumbers = _stmt.getText(_columnIndexOfNumbers)
          _item = LottoQrCodeNumber(_tmpGameOrder,_tmpNumbers)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllOrders(): List<Int> {
    // GROUP BY collapses repeated game orders, so each order appears once, highest first.
    val _sql: String = "SELECT game_order FROM lotto_qr_code GROUP BY game_order ORDER BY game_order DESC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Int> = mutableListOf()
        while (_stmt.step()) {
          val _item: Int
          _item = _stmt.getLong(0).toInt()
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getCount(): Int {
    val _sql: String = "SELECT COUNT(id) FROM lotto_qr_code"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT always yields one row, so the 0 fallback only matters if the step finds none. An
        // empty table already returns 0 from COUNT.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An id with no matching row deletes nothing and raises no error.
   */
  public override fun delete(id: Int) {
    val _sql: String = "DELETE FROM lotto_qr_code WHERE id = ?"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        // A single step executes the DELETE, and its return value is not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No converters are listed, since CalendarConverter is constructed directly in init.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
