/*
 * Implements LottoStoreDao on top of a RoomDatabase. Writes go through one insert adapter or a
 * DELETE statement, and reads run SQL against lotto_store joined with lotto_winning on game_order.
 * The four list queries return LiveData built by the database's invalidation tracker, so each
 * query reruns whenever either table changes and maps every row into a LottoStoreListItem. The
 * other reads and writes run synchronously through performBlocking and return their result
 * directly. Every draw_date value passes through one shared CalendarConverter.
 */
package dradatra.lottery.list.database

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import java.util.Calendar
import kotlin.reflect.KClass
import dradatra.lottery.list.database.pojo.LottoStoreListItem
import dradatra.lottery.list.database.pojo.LottoWinningLatestDrawDateInfo

@Suppress("ktlint:standard:function-naming")
class LottoStoreDao_Impl(
    __db: RoomDatabase,
) : LottoStoreDao {
    private val __db: RoomDatabase

    /**
     * Holds the INSERT statement text and its binder; it is built once in init and reused by every
     * insert call.
     */
    private val __insertAdapterOfLottoStore: EntityInsertAdapter<LottoStore>

    /**
     * One converter instance turns every stored draw_date number into a Calendar for all queries
     * below.
     */
    private val __converters = CalendarConverter()

    init {
        this.__db = __db
        this.__insertAdapterOfLottoStore =
            object : EntityInsertAdapter<LottoStore>() {
                // nullif binds NULL when the entity id is 0 and binds the id itself otherwise. OR
                // ABORT makes a constraint violation end the statement with an error rather than
                // replace or skip the row.
                override fun createQuery(): String = "INSERT OR ABORT INTO `lotto_store` (`id`,`game_order`,`name`,`address`) VALUES (nullif(?, 0),?,?,?)"

                override fun bind(
                    statement: SQLiteStatement,
                    entity: LottoStore,
                ) {
                    // Indices are 1-based and follow the column list in createQuery: id,
                    // game_order, name, address. Reordering either side shifts values into the
                    // wrong columns.
                    statement.bindLong(1, entity.id.toLong())
                    statement.bindLong(2, entity.gameOrder.toLong())
                    statement.bindText(3, entity.name)
                    statement.bindText(4, entity.address)
                }
            }
    }

    override fun insert(lottoStores: List<LottoStore>) {
        // Runs writable and inside one transaction, so the whole list is inserted as a unit and a
        // row that aborts stops the call with an exception.
        performBlocking(
            __db,
            false,
            true,
        ) { _connection ->
            __insertAdapterOfLottoStore.insert(
                _connection,
                lottoStores,
            )
        }
    }

    /**
     * Emits every store with its round's first-rank draw result, newest round first and by
     * ascending id within a round. LEFT JOIN keeps stores whose game_order has no lotto_winning
     * row, and their draw columns come back NULL. Watching both tables makes the LiveData rerun
     * when either table changes.
     */
    override fun loadAllOrderByGameOrder(): LiveData<List<LottoStoreListItem>> =
        __db.invalidationTracker.createLiveData(
            arrayOf(
                "lotto_store",
                "lotto_winning",
            ),
            false,
        ) { _connection ->
            val _sql: String = "SELECT id, name, address, game_order AS gameOrder, lotto_winning.draw_date AS drawDate, lotto_winning.rank_1st_winner_number AS winnerNumber, lotto_winning.rank_1st_prize_money AS prizeMoney FROM lotto_store LEFT JOIN lotto_winning USING (game_order) ORDER BY game_order DESC, id"
            // use closes the prepared statement after the loop, even if mapping a row throws.
            _connection.prepare(_sql).use { _stmt ->
                val _result: MutableList<LottoStoreListItem> = mutableListOf()
                while (_stmt.step()) {
                    val _item: LottoStoreListItem
                    val _tmpId: Int
                    // Column indices follow the SELECT list (0 id, 1 name, 2 address, 3 gameOrder,
                    // 4 drawDate, 5 winnerNumber, 6 prizeMoney), not the constructor's argument
                    // order below.
                    _tmpId = _stmt.getLong(0).toInt()
                    val _tmpName: String
                    _tmpName = _stmt.getText(1)
                    val _tmpAddress: String
                    _tmpAddress = _stmt.getText(2)
                    val _tmpGameOrder: Int
                    _tmpGameOrder = _stmt.getLong(3).toInt()
                    val _tmpDrawDate: Calendar
                    val _tmp: Long
                    _tmp = _stmt.getLong(4)
                    _tmpDrawDate = __converters.toCalendar(_tmp)
                    val _tmpWinnerNumber: Int
                    _tmpWinnerNumber = _stmt.getLong(5).toInt()
                    val _tmpPrizeMoney: Long
                    _tmpPrizeMoney = _stmt.getLong(6)
                    // The constructor takes id, gameOrder, drawDate, winnerNumber, prizeMoney,
                    // name, address in that order, and all four list queries pass the values the
                    // same way.
                    _item =
                        LottoStoreListItem(
                            _tmpId,
                            _tmpGameOrder,
                            _tmpDrawDate,
                            _tmpWinnerNumber,
                            _tmpPrizeMoney,
                            _tmpName,
                            _tmpAddress,
                        )
                    _result.add(_item)
                }
                _result
            }
        }

    /**
     * Returns the same rows as loadAllOrderByGameOrder, ranked by first-rank prize money with the
     * largest first. Ties fall back to the newer round, then the lower id. Stores without a
     * winning row have NULL prize money, which SQLite places after all non-null values in a
     * descending sort. Example: a round 999 store with 3,000,000,000 is listed before a round 1000
     * store with 2,000,000,000.
     */
    override fun loadAllOrderByPrizeMoney(): LiveData<List<LottoStoreListItem>> =
        __db.invalidationTracker.createLiveData(
            arrayOf(
                "lotto_store",
                "lotto_winning",
            ),
            false,
        ) { _connection ->
            val _sql: String = "SELECT id, name, address, game_order AS gameOrder, lotto_winning.draw_date AS drawDate, lotto_winning.rank_1st_winner_number AS winnerNumber, lotto_winning.rank_1st_prize_money AS prizeMoney FROM lotto_store LEFT JOIN lotto_winning USING (game_order) ORDER BY lotto_winning.rank_1st_prize_money DESC, game_order DESC, id"
            _connection.prepare(_sql).use { _stmt ->
                val _result: MutableList<LottoStoreListItem> = mutableListOf()
                while (_stmt.step()) {
                    val _item: LottoStoreListItem
                    val _tmpId: Int
                    _tmpId = _stmt.getLong(0).toInt()
                    val _tmpName: String
                    _tmpName = _stmt.getText(1)
                    val _tmpAddress: String
                    _tmpAddress = _stmt.getText(2)
                    val _tmpGameOrder: Int
                    _tmpGameOrder = _stmt.getLong(3).toInt()
                    val _tmpDrawDate: Calendar
                    val _tmp: Long
                    _tmp = _stmt.getLong(4)
                    _tmpDrawDate = __converters.toCalendar(_tmp)
                    val _tmpWinnerNumber: Int
                    _tmpWinnerNumber = _stmt.getLong(5).toInt()
                    val _tmpPrizeMoney: Long
                    _tmpPrizeMoney = _stmt.getLong(6)
                    _item =
                        LottoStoreListItem(
                            _tmpId,
                            _tmpGameOrder,
                            _tmpDrawDate,
                            _tmpWinnerNumber,
                            _tmpPrizeMoney,
                            _tmpName,
                            _tmpAddress,
                        )
                    _result.add(_item)
                }
                _result
            }
        }

    /**
     * Keeps only the loadAllOrderByGameOrder rows whose name or address contains searchQuery
     * anywhere. SQLite's LIKE ignores ASCII case, and % or _ inside searchQuery act as wildcards.
     * A null searchQuery makes each pattern NULL, so the WHERE clause is never true and the list
     * is empty.
     */
    override fun searchOrderByGameOrder(searchQuery: String?): LiveData<List<LottoStoreListItem>> =
        __db.invalidationTracker.createLiveData(
            arrayOf(
                "lotto_store",
                "lotto_winning",
            ),
            false,
        ) { _connection ->
            val _sql: String = "SELECT id, name, address, game_order AS gameOrder, lotto_winning.draw_date AS drawDate, lotto_winning.rank_1st_winner_number AS winnerNumber, lotto_winning.rank_1st_prize_money AS prizeMoney FROM lotto_store LEFT JOIN lotto_winning USING (game_order) WHERE name LIKE '%' || ? || '%' OR address LIKE '%' || ? || '%' ORDER BY game_order DESC, id"
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                // The same value fills both placeholders, one for the name test and one for the
                // address test, and each placeholder needs its own binding.
                if (searchQuery == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindText(_argIndex, searchQuery)
                }
                _argIndex = 2
                if (searchQuery == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindText(_argIndex, searchQuery)
                }
                val _result: MutableList<LottoStoreListItem> = mutableListOf()
                while (_stmt.step()) {
                    val _item: LottoStoreListItem
                    val _tmpId: Int
                    _tmpId = _stmt.getLong(0).toInt()
                    val _tmpName: String
                    _tmpName = _stmt.getText(1)
                    val _tmpAddress: String
                    _tmpAddress = _stmt.getText(2)
                    val _tmpGameOrder: Int
                    _tmpGameOrder = _stmt.getLong(3).toInt()
                    val _tmpDrawDate: Calendar
                    val _tmp: Long
                    _tmp = _stmt.getLong(4)
                    _tmpDrawDate = __converters.toCalendar(_tmp)
                    val _tmpWinnerNumber: Int
                    _tmpWinnerNumber = _stmt.getLong(5).toInt()
                    val _tmpPrizeMoney: Long
                    _tmpPrizeMoney = _stmt.getLong(6)
                    _item =
                        LottoStoreListItem(
                            _tmpId,
                            _tmpGameOrder,
                            _tmpDrawDate,
                            _tmpWinnerNumber,
                            _tmpPrizeMoney,
                            _tmpName,
                            _tmpAddress,
                        )
                    _result.add(_item)
                }
                _result
            }
        }

    /**
     * Uses the same filter as searchOrderByGameOrder with the prize-money ordering of
     * loadAllOrderByPrizeMoney.
     */
    override fun searchOrderByPrizeMoney(searchQuery: String?): LiveData<List<LottoStoreListItem>> =
        __db.invalidationTracker.createLiveData(
            arrayOf(
                "lotto_store",
                "lotto_winning",
            ),
            false,
        ) { _connection ->
            val _sql: String = "SELECT id, name, address, game_order AS gameOrder, lotto_winning.draw_date AS drawDate, lotto_winning.rank_1st_winner_number AS winnerNumber, lotto_winning.rank_1st_prize_money AS prizeMoney FROM lotto_store LEFT JOIN lotto_winning USING (game_order) WHERE name LIKE '%' || ? || '%' OR address LIKE '%' || ? || '%' ORDER BY lotto_winning.rank_1st_prize_money DESC, game_order DESC, id"
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                if (searchQuery == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindText(_argIndex, searchQuery)
                }
                _argIndex = 2
                if (searchQuery == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindText(_argIndex, searchQuery)
                }
                val _result: MutableList<LottoStoreListItem> = mutableListOf()
                while (_stmt.step()) {
                    val _item: LottoStoreListItem
                    val _tmpId: Int
                    _tmpId = _stmt.getLong(0).toInt()
                    val _tmpName: String
                    _tmpName = _stmt.getText(1)
                    val _tmpAddress: String
                    _tmpAddress = _stmt.getText(2)
                    val _tmpGameOrder: Int
                    _tmpGameOrder = _stmt.getLong(3).toInt()
                    val _tmpDrawDate: Calendar
                    val _tmp: Long
                    _tmp = _stmt.getLong(4)
                    _tmpDrawDate = __converters.toCalendar(_tmp)
                    val _tmpWinnerNumber: Int
                    _tmpWinnerNumber = _stmt.getLong(5).toInt()
                    val _tmpPrizeMoney: Long
                    _tmpPrizeMoney = _stmt.getLong(6)
                    _item =
                        LottoStoreListItem(
                            _tmpId,
                            _tmpGameOrder,
                            _tmpDrawDate,
                            _tmpWinnerNumber,
                            _tmpPrizeMoney,
                            _tmpName,
                            _tmpAddress,
                        )
                    _result.add(_item)
                }
                _result
            }
        }

    /**
     * Lists each round that has at least one store and a first-rank prize above 0, newest first.
     * The WHERE on a lotto_winning column drops the NULL rows the LEFT JOIN would add. GROUP BY
     * collapses several stores of one round into one entry, so stores for rounds 1000, 1000 and
     * 998 with positive prizes give [1000, 998].
     */
    override fun getValid1stWinnerOrders(): List<Int> {
        val _sql: String = "SELECT game_order FROM lotto_store LEFT JOIN lotto_winning USING (game_order) WHERE lotto_winning.rank_1st_prize_money > 0 GROUP BY game_order ORDER BY game_order DESC"
        // Read-only and outside a transaction; the call blocks the current thread until the list
        // is built.
        return performBlocking(
            __db,
            true,
            false,
        ) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                val _result: MutableList<Int> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Int
                    _item = _stmt.getLong(0).toInt()
                    _result.add(_item)
                }
                _result
            }
        }
    }

    override fun getLatestDrawDate(): Calendar {
        // MAX without GROUP BY yields exactly one row, so the error branch is reached only if that
        // row is missing. On an empty lotto_winning table the single value is NULL. lotto_winning
        // is the left side of the join, so every draw counts whether or not it has stores.
        val _sql: String = "SELECT MAX(lotto_winning.draw_date) FROM lotto_winning LEFT JOIN lotto_store USING(game_order)"
        return performBlocking(
            __db,
            true,
            false,
        ) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                if (_stmt.step()) {
                    val _result: Calendar
                    val _tmp: Long
                    _tmp = _stmt.getLong(0)
                    _result = __converters.toCalendar(_tmp)
                    _result
                } else {
                    error("The query result was empty, but expected a single row to return a NON-NULL object of type 'java.util.Calendar'.")
                }
            }
        }
    }

    override fun getLatestDrawDateInfo(): LottoWinningLatestDrawDateInfo {
        // SQLite fills the bare columns beside MAX(draw_date) from the row that holds that
        // maximum. The three winner counts and the prize money therefore belong to the latest
        // draw.
        val _sql: String =
            "SELECT MAX(draw_date) AS drawDate, rank_1st_automatic_winner_number, rank_1st_manual_winner_number, rank_1st_semiautomatic_winner_number, rank_1st_prize_money AS prizeMoneyRank1st" +
                " FROM lotto_winning LEFT JOIN lotto_store USING(game_order)"
        return performBlocking(
            __db,
            true,
            false,
        ) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                if (_stmt.step()) {
                    val _result: LottoWinningLatestDrawDateInfo
                    val _tmpDrawDate: Calendar
                    val _tmp: Long
                    _tmp = _stmt.getLong(0)
                    _tmpDrawDate = __converters.toCalendar(_tmp)
                    // Set to null only when all three count columns are NULL. If any one of them
                    // is present, all three are read into a new WinnerComposition.
                    val _tmpWinnerComposition: LottoWinning.WinnerComposition?
                    if (
                        _stmt.isNull(1) &&
                        _stmt.isNull(2) &&
                        _stmt.isNull(3)
                    ) {
                        _tmpWinnerComposition = null
                    } else {
                        _tmpWinnerComposition =
                            LottoWinning.WinnerComposition()
                        _tmpWinnerComposition.automatic = _stmt.getLong(1).toInt()
                        _tmpWinnerComposition.manual = _stmt.getLong(2).toInt()
                        _tmpWinnerComposition.semiautomatic = _stmt.getLong(3).toInt()
                    }
                    val _tmpPrizeMoneyRank1st: Long
                    _tmpPrizeMoneyRank1st = _stmt.getLong(4)
                    _result =
                        LottoWinningLatestDrawDateInfo(
                            _tmpDrawDate,
                            _tmpWinnerComposition,
                            _tmpPrizeMoneyRank1st,
                        )
                    _result
                } else {
                    error("The query result was empty, but expected a single row to return a NON-NULL object of type 'dradatra.lottery.list.database.pojo.LottoWinningLatestDrawDateInfo'.")
                }
            }
        }
    }

    override fun getAllOrdersWithoutDuplication(): List<Int> {
        // GROUP BY returns each stored round once. The query has no ORDER BY, so the SQL does not
        // fix the order of the list.
        val _sql: String = "SELECT game_order FROM lotto_store GROUP BY game_order"
        return performBlocking(
            __db,
            true,
            false,
        ) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                val _result: MutableList<Int> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Int
                    _item = _stmt.getLong(0).toInt()
                    _result.add(_item)
                }
                _result
            }
        }
    }

    override fun getGameOrderCount(): Int {
        // COUNT(game_order) counts store rows with a non-null round, not distinct rounds. For
        // example, three stores in round 1000 and two in round 999 give 5.
        val _sql: String = "SELECT COUNT(game_order) FROM lotto_store"
        return performBlocking(
            __db,
            true,
            false,
        ) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                val _result: Int
                // An aggregate query returns one row, so the 0 fallback covers only a missing row.
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            }
        }
    }

    /**
     * Removes every store row of the given round in one writable transaction, and lotto_winning
     * rows are left in place.
     */
    override fun delete(gameOrder: Int) {
        val _sql: String = "DELETE FROM lotto_store WHERE game_order = ?"
        performBlocking(
            __db,
            false,
            true,
        ) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, gameOrder.toLong())
                // A single step runs the DELETE; no rows are read back.
                _stmt.step()
            }
        }
    }

    companion object {
        /**
         * Returns an empty list because this class creates its CalendarConverter itself instead of
         * having one supplied from outside.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
