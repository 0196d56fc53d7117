/*
 * Stores draw results in the lotto_winning table and reads them back, either as lists that refresh
 * on their own or as one-off answers. One insert adapter maps each LottoWinning, with its four
 * nested groups, onto twenty-two columns. The three list queries undo that mapping row by row over
 * the same column set. A single CalendarConverter turns the draw date into a stored Long and back,
 * so both directions use the same encoding. The other methods run blocking SQL and return game
 * orders, counts, the latest date or the latest draw's first-rank details, and delete removes one
 * order.
 */
package dradatra.lottery.list.database

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import java.util.Calendar
import dradatra.lottery.list.database.LottoWinning.PrizeMoney
import dradatra.lottery.list.database.LottoWinning.WinnerComposition
import dradatra.lottery.list.database.LottoWinning.WinnerNumber
import dradatra.lottery.list.database.LottoWinning.WinningNumber
import dradatra.lottery.list.database.pojo.LottoWinningLatestDrawDateInfo

/**
 * Implements LottoWinningDao over the given RoomDatabase. Every method gets its own connection
 * through either performBlocking or the invalidation tracker, so an instance keeps no per-call
 * state.
 */
public class LottoWinningDao_Impl(
  __db: RoomDatabase,
) : LottoWinningDao {
  /**
   * Database handle used by every query and by the invalidation tracker behind the LiveData
   * results. It is assigned in init along with the adapter.
   */
  private val __db: RoomDatabase

  /**
   * Shared by the insert binding and every read path. A draw date written as a Long by
   * fromCalendar is therefore read back by toCalendar under the same scheme.
   */
  private val __calendarConverter: CalendarConverter = CalendarConverter()

  /**
   * Built once in init and reused by insert for every entity in the list.
   */
  private val __insertAdapterOfLottoWinning: EntityInsertAdapter<LottoWinning>

  init {
    this.__db = __db
    // Every entity is bound to the same INSERT OR ABORT statement. A row that breaks a table
    // constraint raises an error instead of being replaced or silently skipped.
    this.__insertAdapterOfLottoWinning = object : EntityInsertAdapter<LottoWinning>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `lotto_winning` (`game_order`,`draw_date`,`winning_number_1st`,`winning_number_2nd`,`winning_number_3rd`,`winning_number_4th`,`winning_number_5th`,`winning_number_6th`,`winning_number_bonus`,`rank_1st_automatic_winner_number`,`rank_1st_manual_winner_number`,`rank_1st_semiautomatic_winner_number`,`rank_1st_prize_money`,`rank_2nd_prize_money`,`rank_3rd_prize_money`,`rank_4th_prize_money`,`rank_5th_prize_money`,`rank_1st_winner_number`,`rank_2nd_winner_number`,`rank_3rd_winner_number`,`rank_4th_winner_number`,`rank_5th_winner_number`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions are 1-based and follow the column list in createQuery exactly: 1 is
      // game_order, 2 is draw_date, 3 to 9 are the six winning numbers and the bonus, 10 to 12 are
      // the first-rank composition, 13 to 17 are prize money and 18 to 22 are winner counts.
      // Reordering either side without the other writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: LottoWinning) {
        statement.bindLong(1, entity.gameOrder.toLong())
        // The Calendar becomes a Long through the shared converter. Reads undo this with
        // toCalendar, so the two must stay a matching pair.
        statement.bindLong(2, __calendarConverter.fromCalendar(entity.drawDate))
        val _tmpWinningNumber: LottoWinning.WinningNumber = entity.winningNumber
        statement.bindLong(3, _tmpWinningNumber.number1st.toLong())
        statement.bindLong(4, _tmpWinningNumber.number2nd.toLong())
        statement.bindLong(5, _tmpWinningNumber.number3rd.toLong())
        statement.bindLong(6, _tmpWinningNumber.number4th.toLong())
        statement.bindLong(7, _tmpWinningNumber.number5th.toLong())
        statement.bindLong(8, _tmpWinningNumber.number6th.toLong())
        statement.bindLong(9, _tmpWinningNumber.numberBonus.toLong())
        val _tmpWinnerComposition: LottoWinning.WinnerComposition = entity.winnerComposition
        statement.bindLong(10, _tmpWinnerComposition.automatic.toLong())
        statement.bindLong(11, _tmpWinnerComposition.manual.toLong())
        statement.bindLong(12, _tmpWinnerComposition.semiautomatic.toLong())
        val _tmpPrizeMoney: LottoWinning.PrizeMoney = entity.prizeMoney
        // Prize amounts are already Long and bind directly. The other groups hold Ints, which are
        // widened with toLong.
        statement.bindLong(13, _tmpPrizeMoney.rank1st)
        statement.bindLong(14, _tmpPrizeMoney.rank2nd)
        statement.bindLong(15, _tmpPrizeMoney.rank3rd)
        statement.bindLong(16, _tmpPrizeMoney.rank4th)
        statement.bindLong(17, _tmpPrizeMoney.rank5th)
        val _tmpWinnerNumber: LottoWinning.WinnerNumber = entity.winnerNumber
        statement.bindLong(18, _tmpWinnerNumber.rank1st.toLong())
        statement.bindLong(19, _tmpWinnerNumber.rank2nd.toLong())
        statement.bindLong(20, _tmpWinnerNumber.rank3rd.toLong())
        statement.bindLong(21, _tmpWinnerNumber.rank4th.toLong())
        statement.bindLong(22, _tmpWinnerNumber.rank5th.toLong())
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction (read-only false, in-transaction true). If
   * one entity in the list aborts, the exception leaves the block and the rows already inserted
   * from that list are rolled back with it. An empty list inserts nothing.
   */
  public override fun insert(lottoWinnings: List<LottoWinning>): Unit = performBlocking(__db,
      false, true) { _connection ->
    __insertAdapterOfLottoWinning.insert(_connection, lottoWinnings)
  }

  /**
   * Returns draws whose game order is at or above minGameOrder, newest first. The query runs when
   * the LiveData is observed and runs again each time the invalidation tracker reports a write to
   * lotto_winning, including insert and delete here.
   */
  public override fun loadAllOrderByGameOrder(minGameOrder: Int): LiveData<List<LottoWinning>> {
    val _sql: String = "SELECT * FROM lotto_winning WHERE game_order >= ? ORDER BY game_order DESC"
    // The table-name array is what ties this LiveData to invalidation. A query that read other
    // tables would need them listed here to refresh when they change. The false flag runs the read
    // without a transaction.
    return __db.invalidationTracker.createLiveData(arrayOf("lotto_winning"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, minGameOrder.toLong())
        // Column positions are looked up by name once per run, before the loop, because SELECT *
        // fixes no order in the code. A missing column throws here, before any row is read.
        val _columnIndexOfGameOrder: Int = getColumnIndexOrThrow(_stmt, "game_order")
        val _columnIndexOfDrawDate: Int = getColumnIndexOrThrow(_stmt, "draw_date")
        val _columnIndexOfNumber1st: Int = getColumnIndexOrThrow(_stmt, "winning_number_1st")
        val _columnIndexOfNumber2nd: Int = getColumnIndexOrThrow(_stmt, "winning_number_2nd")
        val _columnIndexOfNumber3rd: Int = getColumnIndexOrThrow(_stmt, "winning_number_3rd")
        val _columnIndexOfNumber4th: Int = getColumnIndexOrThrow(_stmt, "winning_number_4th")
        val _columnIndexOfNumber5th: Int = getColumnIndexOrThrow(_stmt, "winning_number_5th")
        val _columnIndexOfNumber6th: Int = getColumnIndexOrThrow(_stmt, "winning_number_6th")
        val _columnIndexOfNumberBonus: Int = getColumnIndexOrThrow(_stmt, "winning_number_bonus")
        val _columnIndexOfAutomatic: Int = getColumnIndexOrThrow(_stmt,
            "rank_1st_automatic_winner_number")
        val _columnIndexOfManual: Int = getColumnIndexOrThrow(_stmt,
            "rank_1st_manual_winner_number")
        val _columnIndexOfSemiautomatic: Int = getColumnIndexOrThrow(_stmt,
            "rank_1st_semiautomatic_winner_number")
        val _columnIndexOfRank1st: Int = getColumnIndexOrThrow(_stmt, "rank_1st_prize_money")
        val _columnIndexOfRank2nd: Int = getColumnIndexOrThrow(_stmt, "rank_2nd_prize_money")
        val _columnIndexOfRank3rd: Int = getColumnIndexOrThrow(_stmt, "rank_3rd_prize_money")
        val _columnIndexOfRank4th: Int = getColumnIndexOrThrow(_stmt, "rank_4th_prize_money")
        val _columnIndexOfRank5th: Int = getColumnIndexOrThrow(_stmt, "rank_5th_prize_money")
        val _columnIndexOfRank1st_1: Int = getColumnIndexOrThrow(_stmt, "rank_1st_winner_number")
        val _columnIndexOfRank2nd_1: Int = getColumnIndexOrThrow(_stmt, "rank_2nd_winner_number")
        val _columnIndexOfRank3rd_1: Int = getColumnIndexOrThrow(_stmt, "rank_3rd_winner_number")
        val _columnIndexOfRank4th_1: Int = getColumnIndexOrThrow(_stmt, "rank_4th_winner_number")
        val _columnIndexOfRank5th_1: Int = getColumnIndexOrThrow(_stmt, "rank_5th_winner_number")
        val _result: MutableList<LottoWinning> = ArrayList<LottoWinning>()
        // Each step advances one row. With no matching rows the loop never runs and an empty list
        // is emitted, not null.
        while (_stmt.step()) {
          val _item: LottoWinning
          val _tmpWinningNumber: WinningNumber
          _tmpWinningNumber = WinningNumber()
          // Values are stored as Long and narrowed with toInt, which keeps only the low 32 bits. A
          // stored value above Int.MAX_VALUE would come back altered.
          _tmpWinningNumber.number1st = _stmt.getLong(_columnIndexOfNumber1st).toInt()
          _tmpWinningNumber.number2nd = _stmt.getLong(_columnIndexOfNumber2nd).toInt()
          _tmpWinningNumber.number3rd = _stmt.getLong(_columnIndexOfNumber3rd).toInt()
          _tmpWinningNumber.number4th = _stmt.getLong(_columnIndexOfNumber4th).toInt()
          _tmpWinningNumber.number5th = _stmt.getLong(_columnIndexOfNumber5th).toInt()
          _tmpWinningNumber.number6th = _stmt.getLong(_columnIndexOfNumber6th).toInt()
          _tmpWinningNumber.numberBonus = _stmt.getLong(_columnIndexOfNumberBonus).toInt()
          val _tmpWinnerComposition: WinnerComposition
          _tmpWinnerComposition = WinnerComposition()
          _tmpWinnerComposition.automatic = _stmt.getLong(_columnIndexOfAutomatic).toInt()
          _tmpWinnerComposition.manual = _stmt.getLong(_columnIndexOfManual).toInt()
          _tmpWinnerComposition.semiautomatic = _stmt.getLong(_columnIndexOfSemiautomatic).toInt()
          val _tmpPrizeMoney: PrizeMoney
          _tmpPrizeMoney = PrizeMoney()
          // Prize money stays Long from column to field, so large amounts are not narrowed like
          // the counts and numbers.
          _tmpPrizeMoney.rank1st = _stmt.getLong(_columnIndexOfRank1st)
          _tmpPrizeMoney.rank2nd = _stmt.getLong(_columnIndexOfRank2nd)
          _tmpPrizeMoney.rank3rd = _stmt.getLong(_columnIndexOfRank3rd)
          _tmpPrizeMoney.rank4th = _stmt.getLong(_columnIndexOfRank4th)
          _tmpPrizeMoney.rank5th = _stmt.getLong(_columnIndexOfRank5th)
          val _tmpWinnerNumber: WinnerNumber
          _tmpWinnerNumber = WinnerNumber()
          _tmpWinnerNumber.rank1st = _stmt.getLong(_columnIndexOfRank1st_1).toInt()
          _tmpWinnerNumber.rank2nd = _stmt.getLong(_columnIndexOfRank2nd_1).toInt()
          _tmpWinnerNumber.rank3rd = _stmt.getLong(_columnIndexOfRank3rd_1).toInt()
          _tmpWinnerNumber.rank4th = _stmt.getLong(_columnIndexOfRank4th_1).toInt()
          _tmpWinnerNumber.rank5th = _stmt.getLong(_columnIndexOfRank5th_1).toInt()
          // The four nested groups are filled first and then attached to a fresh LottoWinning, so
          // every item owns its own group objects.
          _item = LottoWinning()
          _item.gameOrder = _stmt.getLong(_columnIndexOfGameOrder).toInt()
          // The stored Long passes through toCalendar, the inverse of the fromCalendar call used
          // when binding on insert.
          _item.drawDate = __calendarConverter.toCalendar(_stmt.getLong(_columnIndexOfDrawDate))
          _item.winningNumber = _tmpWinningNumber
          _item.winnerComposition = _tmpWinnerComposition
          _item.prizeMoney = _tmpPrizeMoney
          _item.winnerNumber = _tmpWinnerNumber
          _result.add(_item)
        }
        // The labelled return hands the list to createLiveData, and the finally block still closes
        // the statement afterwards.
        return@createLiveData _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws,
        // which matters because this block reruns after every write.
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same filter and row mapping as loadAllOrderByGameOrder; only the sort differs. Ties
   * on the first-rank prize are broken by more first-rank winners, then by newer order. With two
   * prizes of 2,000,000 and winner counts 3 and 5, the row with 5 winners comes first. If the
   * counts also match, the higher game order goes first.
   */
  public override fun loadAllOrderByPrizeMoney(minGameOrder: Int): LiveData<List<LottoWinning>> {
    val _sql: String = """
          |SELECT * FROM lotto_winning WHERE game_order >= ? ORDER BY rank_1st_prize_money DESC, rank_1st_winner_number DESC, game_order DESC
          """.trimMargin()
    // Tracked on lotto_winning alone, like the other two lists.
    return __db.invalidationTracker.createLiveData(arrayOf("lotto_winning"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, minGameOrder.toLong())
        val _columnIndexOfGameOrder: Int = getColumnIndexOrThrow(_stmt, "game_order")
        val _columnIndexOfDrawDate: Int = getColumnIndexOrThrow(_stmt, "draw_date")
        val _columnIndexOfNumber1st: Int = getColumnIndexOrThrow(_stmt, "winning_number_1st")
        val _columnIndexOfNumber2nd: Int = getColumnIndexOrThrow(_stmt, "winning_number_2nd")
        val _columnIndexOfNumber3rd: Int = getColumnIndexOrThrow(_stmt, "winning_number_3rd")
        val _columnIndexOfNumber4th: Int = getColumnIndexOrThrow(_stmt, "winning_number_4th")
        val _columnIndexOfNumber5th: Int = getColumnIndexOrThrow(_stmt, "winning_number_5th")
        val _columnIndexOfNumber6th: Int = getColumnIndexOrThrow(_stmt, "winning_number_6th")
        val _columnIndexOfNumberBonus: Int = getColumnIndexOrThrow(_stmt, "winning_number_bonus")
        val _columnIndexOfAutomatic: Int = getColumnIndexOrThrow(_stmt,
            "rank_1st_automatic_winner_number")
        val _columnIndexOfManual: Int = getColumnIndexOrThrow(_stmt,
            "rank_1st_manual_winner_number")
        val _columnIndexOfSemiautomatic: Int = getColumnIndexOrThrow(_stmt,
            "rank_1st_semiautomatic_winner_number")
        val _columnIndexOfRank1st: Int = getColumnIndexOrThrow(_stmt, "rank_1st_prize_money")
        val _columnIndexOfRank2nd: Int = getColumnIndexOrThrow(_stmt, "rank_2nd_prize_money")
        val _columnIndexOfRank3rd: Int = getColumnIndexOrThrow(_stmt, "rank_3rd_prize_money")
        val _columnIndexOfRank4th: Int = getColumnIndexOrThrow(_stmt, "rank_4th_prize_money")
        val _columnIndexOfRank5th: Int = getColumnIndexOrThrow(_stmt, "rank_5th_prize_money")
        val _columnIndexOfRank1st_1: Int = getColumnIndexOrThrow(_stmt, "rank_1st_winner_number")
        val _columnIndexOfRank2nd_1: Int = getColumnIndexOrThrow(_stmt, "rank_2nd_winner_number")
        val _columnIndexOfRank3rd_1: Int = getColumnIndexOrThrow(_stmt, "rank_3rd_winner_number")
        val _columnIndexOfRank4th_1: Int = getColumnIndexOrThrow(_stmt, "rank_4th_winner_number")
        val _columnIndexOfRank5th_1: Int = getColumnIndexOrThrow(_stmt, "rank_5th_winner_number")
        val _result: MutableList<LottoWinning> = ArrayList<LottoWinning>()
        while (_stmt.step()) {
          val _item: LottoWinning
          val _tmpWinningNumber: WinningNumber
          _tmpWinningNumber = WinningNumber()
          _tmpWinningNumber.number1st = _stmt.getLong(_columnIndexOfNumber1st).toInt()
          _tmpWinningNumber.number2nd = _stmt.getLong(_columnIndexOfNumber2nd).toInt()
          _tmpWinningNumber.number3rd = _stmt.getLong(_columnIndexOfNumber3rd).toInt()
          _tmpWinningNumber.number4th = _stmt.getLong(_columnIndexOfNumber4th).toInt()
          _tmpWinningNumber.number5th = _stmt.getLong(_columnIndexOfNumber5th).toInt()
          _tmpWinningNumber.number6th = _stmt.getLong(_columnIndexOfNumber6th).toInt()
          _tmpWinningNumber.numberBonus = _stmt.getLong(_columnIndexOfNumberBonus).toInt()
          val _tmpWinnerComposition: WinnerComposition
          _tmpWinnerComposition = WinnerComposition()
          _tmpWinnerComposition.automatic = _stmt.getLong(_columnIndexOfAutomatic).toInt()
          _tmpWinnerComposition.manual = _stmt.getLong(_columnIndexOfManual).toInt()
          _tmpWinnerComposition.semiautomatic = _stmt.getLong(_columnIndexOfSemiautomatic).toInt()
          val _tmpPrizeMoney: PrizeMoney
          _tmpPrizeMoney = PrizeMoney()
          _tmpPrizeMoney.rank1st = _stmt.getLong(_columnIndexOfRank1st)
          _tmpPrizeMoney.rank2nd = _stmt.getLong(_columnIndexOfRank2nd)
          _tmpPrizeMoney.rank3rd = _stmt.getLong(_columnIndexOfRank3rd)
          _tmpPrizeMoney.rank4th = _stmt.getLong(_columnIndexOfRank4th)
          _tmpPrizeMoney.rank5th = _stmt.getLong(_columnIndexOfRank5th)
          val _tmpWinnerNumber: WinnerNumber
          _tmpWinnerNumber = WinnerNumber()
          _tmpWinnerNumber.rank1st = _stmt.getLong(_columnIndexOfRank1st_1).toInt()
          _tmpWinnerNumber.rank2nd = _stmt.getLong(_columnIndexOfRank2nd_1).toInt()
          _tmpWinnerNumber.rank3rd = _stmt.getLong(_columnIndexOfRank3rd_1).toInt()
          _tmpWinnerNumber.rank4th = _stmt.getLong(_columnIndexOfRank4th_1).toInt()
          _tmpWinnerNumber.rank5th = _stmt.getLong(_columnIndexOfRank5th_1).toInt()
          _item = LottoWinning()
          _item.gameOrder = _stmt.getLong(_columnIndexOfGameOrder).toInt()
          _item.drawDate = __calendarConverter.toCalendar(_stmt.getLong(_columnIndexOfDrawDate))
          _item.winningNumber = _tmpWinningNumber
          _item.winnerComposition = _tmpWinnerComposition
          _item.prizeMoney = _tmpPrizeMoney
          _item.winnerNumber = _tmpWinnerNumber
          _result.add(_item)
        }
        return@createLiveData _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sorted by first-rank winner count first, then first-rank prize, then newest order. Two rows
   * that both have 4 winners are ranked by the larger prize. Row mapping matches the other two
   * list queries.
   */
  public override fun loadAllOrderByWinnerNumber(minGameOrder: Int): LiveData<List<LottoWinning>> {
    // trimMargin strips the leading pipe and indentation, so the statement starts at SELECT.
    val _sql: String = """
          |SELECT * FROM lotto_winning WHERE game_order >= ? ORDER BY rank_1st_winner_number DESC, rank_1st_prize_money DESC, game_order DESC
          """.trimMargin()
    return __db.invalidationTracker.createLiveData(arrayOf("lotto_winning"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, minGameOrder.toLong())
        val _columnIndexOfGameOrder: Int = getColumnIndexOrThrow(_stmt, "game_order")
        val _columnIndexOfDrawDate: Int = getColumnIndexOrThrow(_stmt, "draw_date")
        val _columnIndexOfNumber1st: Int = getColumnIndexOrThrow(_stmt, "winning_number_1st")
        val _columnIndexOfNumber2nd: Int = getColumnIndexOrThrow(_stmt, "winning_number_2nd")
        val _columnIndexOfNumber3rd: Int = getColumnIndexOrThrow(_stmt, "winning_number_3rd")
        val _columnIndexOfNumber4th: Int = getColumnIndexOrThrow(_stmt, "winning_number_4th")
        val _columnIndexOfNumber5th: Int = getColumnIndexOrThrow(_stmt, "winning_number_5th")
        val _columnIndexOfNumber6th: Int = getColumnIndexOrThrow(_stmt, "winning_number_6th")
        val _columnIndexOfNumberBonus: Int = getColumnIndexOrThrow(_stmt, "winning_number_bonus")
        val _columnIndexOfAutomatic: Int = getColumnIndexOrThrow(_stmt,
            "rank_1st_automatic_winner_number")
        val _columnIndexOfManual: Int = getColumnIndexOrThrow(_stmt,
            "rank_1st_manual_winner_number")
        val _columnIndexOfSemiautomatic: Int = getColumnIndexOrThrow(_stmt,
            "rank_1st_semiautomatic_winner_number")
        val _columnIndexOfRank1st: Int = getColumnIndexOrThrow(_stmt, "rank_1st_prize_money")
        val _columnIndexOfRank2nd: Int = getColumnIndexOrThrow(_stmt, "rank_2nd_prize_money")
        val _columnIndexOfRank3rd: Int = getColumnIndexOrThrow(_stmt, "rank_3rd_prize_money")
        val _columnIndexOfRank4th: Int = getColumnIndexOrThrow(_stmt, "rank_4th_prize_money")
        val _columnIndexOfRank5th: Int = getColumnIndexOrThrow(_stmt, "rank_5th_prize_money")
        val _columnIndexOfRank1st_1: Int = getColumnIndexOrThrow(_stmt, "rank_1st_winner_number")
        val _columnIndexOfRank2nd_1: Int = getColumnIndexOrThrow(_stmt, "rank_2nd_winner_number")
        val _columnIndexOfRank3rd_1: Int = getColumnIndexOrThrow(_stmt, "rank_3rd_winner_number")
        val _columnIndexOfRank4th_1: Int = getColumnIndexOrThrow(_stmt, "rank_4th_winner_number")
        val _columnIndexOfRank5th_1: Int = getColumnIndexOrThrow(_stmt, "rank_5th_winner_number")
        val _result: MutableList<LottoWinning> = ArrayList<LottoWinning>()
        while (_stmt.step()) {
          val _item: LottoWinning
          val _tmpWinningNumber: WinningNumber
          _tmpWinningNumber = WinningNumber()
          _tmpWinningNumber.number1st = _stmt.getLong(_columnIndexOfNumber1st).toInt()
          _tmpWinningNumber.number2nd = _stmt.getLong(_columnIndexOfNumber2nd).toInt()
          _tmpWinningNumber.number3rd = _stmt.getLong(_columnIndexOfNumber3rd).toInt()
          _tmpWinningNumber.number4th = _stmt.getLong(_columnIndexOfNumber4th).toInt()
          _tmpWinningNumber.number5th = _stmt.getLong(_columnIndexOfNumber5th).toInt()
          _tmpWinningNumber.number6th = _stmt.getLong(_columnIndexOfNumber6th).toInt()
          _tmpWinningNumber.numberBonus = _stmt.getLong(_columnIndexOfNumberBonus).toInt()
          val _tmpWinnerComposition: WinnerComposition
          _tmpWinnerComposition = WinnerComposition()
          _tmpWinnerComposition.automatic = _stmt.getLong(_columnIndexOfAutomatic).toInt()
          _tmpWinnerComposition.manual = _stmt.getLong(_columnIndexOfManual).toInt()
          _tmpWinnerComposition.semiautomatic = _stmt.getLong(_columnIndexOfSemiautomatic).toInt()
          val _tmpPrizeMoney: PrizeMoney
          _tmpPrizeMoney = PrizeMoney()
          _tmpPrizeMoney.rank1st = _stmt.getLong(_columnIndexOfRank1st)
          _tmpPrizeMoney.rank2nd = _stmt.getLong(_columnIndexOfRank2nd)
          _tmpPrizeMoney.rank3rd = _stmt.getLong(_columnIndexOfRank3rd)
          _tmpPrizeMoney.rank4th = _stmt.getLong(_columnIndexOfRank4th)
          _tmpPrizeMoney.rank5th = _stmt.getLong(_columnIndexOfRank5th)
          val _tmpWinnerNumber: WinnerNumber
          _tmpWinnerNumber = WinnerNumber()
          _tmpWinnerNumber.rank1st = _stmt.getLong(_columnIndexOfRank1st_1).toInt()
          _tmpWinnerNumber.rank2nd = _stmt.getLong(_columnIndexOfRank2nd_1).toInt()
          _tmpWinnerNumber.rank3rd = _stmt.getLong(_columnIndexOfRank3rd_1).toInt()
          _tmpWinnerNumber.rank4th = _stmt.getLong(_columnIndexOfRank4th_1).toInt()
          _tmpWinnerNumber.rank5th = _stmt.getLong(_columnIndexOfRank5th_1).toInt()
          _item = LottoWinning()
          _item.gameOrder = _stmt.getLong(_columnIndexOfGameOrder).toInt()
          _item.drawDate = __calendarConverter.toCalendar(_stmt.getLong(_columnIndexOfDrawDate))
          _item.winningNumber = _tmpWinningNumber
          _item.winnerComposition = _tmpWinnerComposition
          _item.prizeMoney = _tmpPrizeMoney
          _item.winnerNumber = _tmpWinnerNumber
          _result.add(_item)
        }
        return@createLiveData _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists every stored order, newest first, with no lower bound. An empty table gives an empty
   * list.
   */
  public override fun getAllOrders(): List<Int> {
    val _sql: String = "SELECT game_order FROM lotto_winning ORDER BY game_order DESC"
    // The arguments true and false mean read-only and no transaction. The call blocks until the
    // rows are collected.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Int> = ArrayList<Int>()
        while (_stmt.step()) {
          val _item: Int
          // The query selects one column, so index 0 is game_order.
          _item = _stmt.getLong(0).toInt()
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns orders from 262 upward whose first-rank prize is positive and whose three composition
   * columns all hold -1. The three comparisons are joined with AND, so a row with -1 in only one
   * or two of these columns is not returned.
   */
  public override fun getInvalidWinnerCompositionOrders(): List<Int> {
    val _sql: String = """
        |SELECT game_order FROM lotto_winning WHERE game_order >= 262 AND rank_1st_prize_money > 0 AND rank_1st_automatic_winner_number == -1 AND rank_1st_manual_winner_number == -1 AND rank_1st_semiautomatic_winner_number == -1 ORDER BY game_order DESC
        """.trimMargin()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Int> = ArrayList<Int>()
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

  /**
   * Returns orders from 262 upward with a positive first-rank prize, newest first. The LEFT JOIN
   * keeps draws that have no lotto_store row, and it can repeat a draw once per matching store
   * row. GROUP BY game_order folds those repeats back into one entry per order.
   */
  public override fun getValid1stWinnerOrders(): List<Int> {
    val _sql: String = """
        |SELECT game_order FROM lotto_winning LEFT JOIN lotto_store USING (game_order) WHERE rank_1st_prize_money > 0 AND game_order >= 262 GROUP BY game_order ORDER BY game_order DESC
        """.trimMargin()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Int> = ArrayList<Int>()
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

  /**
   * Returns orders from 262 upward whose first-rank prize is exactly 0, newest first.
   * getValid1stWinnerOrders covers the same range with a prize above 0.
   */
  public override fun getNone1stWinnerOrders(): List<Int> {
    val _sql: String =
        "SELECT game_order FROM lotto_winning WHERE game_order >= 262 AND rank_1st_prize_money == 0 ORDER BY game_order DESC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Int> = ArrayList<Int>()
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

  /**
   * Counts the same rows that getNone1stWinnerOrders lists, so the two agree when no write happens
   * between the calls.
   */
  public override fun getNone1stWinnerGameCount(): Int {
    val _sql: String =
        "SELECT COUNT(game_order) FROM lotto_winning WHERE rank_1st_prize_money == 0 AND game_order >= 262"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT produces one row even on an empty table. The else branch returns 0 only if no row
        // comes back at all.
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
   * Returns the Calendar for the largest stored draw_date. On an empty table MAX yields one row
   * holding NULL, which becomes a null result rather than a converted value.
   */
  public override fun getLatestDrawDate(): Calendar? {
    val _sql: String = "SELECT MAX(draw_date) FROM lotto_winning"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Calendar?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          if (_tmp == null) {
            _result = null
          } else {
            _result = __calendarConverter.toCalendar(_tmp)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the latest draw's first-rank composition and prize in a single query. When MAX is the
   * only aggregate, SQLite takes the bare columns from the row holding the largest draw_date; if
   * several rows share that date, one of them is used.
   */
  public override fun getLatestDrawDateInfo(): LottoWinningLatestDrawDateInfo {
    val _sql: String = """
        |SELECT MAX(draw_date) AS drawDate, rank_1st_automatic_winner_number, rank_1st_manual_winner_number, rank_1st_semiautomatic_winner_number, rank_1st_prize_money AS prizeMoneyRank1st FROM lotto_winning
        """.trimMargin()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: LottoWinningLatestDrawDateInfo
        if (_stmt.step()) {
          val _tmpDrawDate: Calendar?
          val _tmp: Long
          // Positions 0 to 4 follow the select list: 0 is the date, 1 to 3 are the composition and
          // 4 is the prize. The aliases drawDate and prizeMoneyRank1st do not affect these
          // positional reads.
          _tmp = _stmt.getLong(0)
          _tmpDrawDate = __calendarConverter.toCalendar(_tmp)
          val _tmpPrizeMoneyRank1st: Long
          _tmpPrizeMoneyRank1st = _stmt.getLong(4)
          val _tmpWinnerComposition: WinnerComposition?
          val _tmpNull: Boolean
          // The composition becomes null only when all three columns are NULL. If any one of them
          // holds a value, a WinnerComposition is built and all three are read with getLong.
          if (_stmt.isNull(1) && _stmt.isNull(2) && _stmt.isNull(3)) {
            _tmpNull = true
          } else {
            _tmpNull = false
          }
          if (_tmpNull) {
            _tmpWinnerComposition = null
          } else {
            _tmpWinnerComposition = WinnerComposition()
            _tmpWinnerComposition.automatic = _stmt.getLong(1).toInt()
            _tmpWinnerComposition.manual = _stmt.getLong(2).toInt()
            _tmpWinnerComposition.semiautomatic = _stmt.getLong(3).toInt()
          }
          _result = LottoWinningLatestDrawDateInfo(_tmpDrawDate, _tmpWinnerComposition,
              _tmpPrizeMoneyRank1st)
        } else {
          // Raised when the statement returns no row, because this method declares a non-null
          // result.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'dradatra.lottery.list.database.pojo.LottoWinningLatestDrawDateInfo'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the largest stored game order. The else branch gives 0 if the statement returns no
   * row.
   */
  public override fun getLatestGameOrder(): Int {
    val _sql: String = "SELECT MAX(game_order) FROM lotto_winning"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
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
   * COUNT over a column skips NULLs. Insert always binds game_order, so every row it writes is
   * counted.
   */
  public override fun getGameOrderCount(): Int {
    val _sql: String = "SELECT COUNT(game_order) FROM lotto_winning"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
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
   * Runs on a writable connection inside a transaction. A game order with no matching row deletes
   * nothing and raises no error. A deletion notifies the invalidation tracker, so the LiveData
   * lists above query again.
   */
  public override fun delete(gameOrder: Int): Unit = performBlocking(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM lotto_winning WHERE game_order = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, gameOrder.toLong())
      // A DELETE returns no rows, so a single step runs it to completion and its result is not
      // needed.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Lists no converter types, because CalendarConverter is created directly as a field of this
   * class.
   */
  public companion object {
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
