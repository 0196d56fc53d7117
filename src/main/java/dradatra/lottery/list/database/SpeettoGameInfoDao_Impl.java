/*
 * Writes and reads rows of the speetto_game_info table through Room, and most reads are keyed by
 * game type and game order. Writes use an insertion adapter that aborts on conflict and a shared
 * delete statement, each within a transaction; replace runs the interface's default body in one
 * transaction. Two reads return LiveData that re-queries when the table changes: the rows of one
 * game, and the distinct type/order pairs. Three reads run once on the calling thread: the same
 * pairs, the rows with a usable remaining count, and the highest order of a type. Calendar times
 * are stored as longs through one converter instance.
 */
package dradatra.lottery.list.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import dradatra.lottery.list.viewpager.SpeettoPagerFragment;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SpeettoGameInfoDao_Impl implements SpeettoGameInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSpeettoGameInfo;

  private final CalendarConverter __calendarConverter = new CalendarConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SpeettoGameInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpeettoGameInfo = new EntityInsertionAdapter<SpeettoGameInfo>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row that breaks a constraint throws instead of being skipped; an id of
        // 0 becomes NULL through nullif.
        return "INSERT OR ABORT INTO `speetto_game_info` (`id`,`game_type`,`game_order`,`standard_time`,`release_rate`,`rank`,`prize_money`,`in_kind_prize`,`remain_count`,`winning_count`,`winning_probability`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpeettoGameInfo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getGameType());
        stmt.bindLong(3, value.getGameOrder());
        final long _tmp;
        _tmp = __calendarConverter.fromCalendar(value.getStandardTime());
        stmt.bindLong(4, _tmp);
        // releaseRate is read back with getFloat below and is bound here with bindDouble.
        stmt.bindDouble(5, value.getReleaseRate());
        stmt.bindLong(6, value.getRank());
        stmt.bindLong(7, value.getPrizeMoney());
        // in_kind_prize and winning_probability are the two nullable columns; a null is bound as
        // NULL and is read back as null through the isNull checks.
        if (value.getInKindPrize() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getInKindPrize());
        }
        stmt.bindLong(9, value.getRemainCount());
        stmt.bindLong(10, value.getWinningCount());
        if (value.getWinningProbability() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getWinningProbability());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM speetto_game_info";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<SpeettoGameInfo> gameInfoList) {
    // Throws if the caller is inside a suspending transaction, before any row is written.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in within one transaction. Because the adapter aborts on conflict, one
      // bad row throws, setTransactionSuccessful is skipped, and endTransaction rolls back the
      // rows already written. With three rows where the second conflicts, none are kept.
      __insertionAdapterOfSpeettoGameInfo.insert(gameInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replace(final List<SpeettoGameInfo> gameInfoList) {
    __db.beginTransaction();
    try {
      // Every statement of the default body shares this transaction, so a failure part way through
      // undoes all of it.
      SpeettoGameInfoDao.DefaultImpls.replace(this, gameInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally after it ends,
    // so the pooled statement comes back even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<SpeettoGameInfo>> loadAll(final int type, final int order) {
    // Only the rows of one game are returned, sorted by ascending rank; rows with equal rank come
    // back in no defined order.
    final String _sql = "SELECT * FROM speetto_game_info WHERE game_type = ? AND game_order = ? ORDER BY rank";
    // The two slots are bound once here, and every re-run of the LiveData callable reuses these
    // bindings, so type and order stay fixed for the life of this LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, type);
    _statement.bindLong(2, order);
    return __db.getInvalidationTracker().createLiveData(new String[]{"speetto_game_info"}, false, new Callable<List<SpeettoGameInfo>>() {
      @Override
      public List<SpeettoGameInfo> call() throws Exception {
        // Each run opens a new cursor and closes it in finally, so a failure while mapping a row
        // does not leave it open.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGameType = CursorUtil.getColumnIndexOrThrow(_cursor, "game_type");
          final int _cursorIndexOfGameOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "game_order");
          final int _cursorIndexOfStandardTime = CursorUtil.getColumnIndexOrThrow(_cursor, "standard_time");
          final int _cursorIndexOfReleaseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "release_rate");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
          final int _cursorIndexOfPrizeMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "prize_money");
          final int _cursorIndexOfInKindPrize = CursorUtil.getColumnIndexOrThrow(_cursor, "in_kind_prize");
          final int _cursorIndexOfRemainCount = CursorUtil.getColumnIndexOrThrow(_cursor, "remain_count");
          final int _cursorIndexOfWinningCount = CursorUtil.getColumnIndexOrThrow(_cursor, "winning_count");
          final int _cursorIndexOfWinningProbability = CursorUtil.getColumnIndexOrThrow(_cursor, "winning_probability");
          // Column indexes are looked up by name once per run, so the reads below do not depend on
          // the column order of SELECT *. The list is sized to the row count and is empty, not
          // null, when nothing matches.
          final List<SpeettoGameInfo> _result = new ArrayList<SpeettoGameInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SpeettoGameInfo _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpGameType;
            _tmpGameType = _cursor.getInt(_cursorIndexOfGameType);
            final int _tmpGameOrder;
            _tmpGameOrder = _cursor.getInt(_cursorIndexOfGameOrder);
            final Calendar _tmpStandardTime;
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfStandardTime);
            _tmpStandardTime = __calendarConverter.toCalendar(_tmp);
            final float _tmpReleaseRate;
            _tmpReleaseRate = _cursor.getFloat(_cursorIndexOfReleaseRate);
            final int _tmpRank;
            _tmpRank = _cursor.getInt(_cursorIndexOfRank);
            final long _tmpPrizeMoney;
            _tmpPrizeMoney = _cursor.getLong(_cursorIndexOfPrizeMoney);
            final String _tmpInKindPrize;
            if (_cursor.isNull(_cursorIndexOfInKindPrize)) {
              _tmpInKindPrize = null;
            } else {
              _tmpInKindPrize = _cursor.getString(_cursorIndexOfInKindPrize);
            }
            final int _tmpRemainCount;
            _tmpRemainCount = _cursor.getInt(_cursorIndexOfRemainCount);
            final int _tmpWinningCount;
            _tmpWinningCount = _cursor.getInt(_cursorIndexOfWinningCount);
            final String _tmpWinningProbability;
            if (_cursor.isNull(_cursorIndexOfWinningProbability)) {
              _tmpWinningProbability = null;
            } else {
              _tmpWinningProbability = _cursor.getString(_cursorIndexOfWinningProbability);
            }
            _item = new SpeettoGameInfo(_tmpId,_tmpGameType,_tmpGameOrder,_tmpStandardTime,_tmpReleaseRate,_tmpRank,_tmpPrizeMoney,_tmpInKindPrize,_tmpRemainCount,_tmpWinningCount,_tmpWinningProbability);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is shared by all re-runs, so it is released only when the callable is
        // finalized.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<SpeettoPagerFragment.GameComposition>> loadCompositions() {
    // GROUP BY collapses the rows to one per distinct type/order pair, sorted by type ascending
    // and then by order descending within a type. Rows (1,3), (1,3), (1,5) and (2,1) give (1,5),
    // (1,3), (2,1). The alias order is quoted because ORDER is an SQL keyword.
    final String _sql = "SELECT game_type AS type, game_order AS 'order' FROM speetto_game_info GROUP BY game_type, game_order ORDER BY game_type, game_order DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"speetto_game_info"}, false, new Callable<List<SpeettoPagerFragment.GameComposition>>() {
      @Override
      public List<SpeettoPagerFragment.GameComposition> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<SpeettoPagerFragment.GameComposition> _result = new ArrayList<SpeettoPagerFragment.GameComposition>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SpeettoPagerFragment.GameComposition _item;
            final int _tmpType;
            // Columns are read by position: 0 is the type and 1 is the order, matching the SELECT
            // list.
            _tmpType = _cursor.getInt(0);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(1);
            _item = new SpeettoPagerFragment.GameComposition(_tmpType,_tmpOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<SpeettoPagerFragment.GameComposition> getCompositions() {
    // Runs the same query as loadCompositions, but once, and returns the list directly instead of
    // an observable.
    final String _sql = "SELECT game_type AS type, game_order AS 'order' FROM speetto_game_info GROUP BY game_type, game_order ORDER BY game_type, game_order DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<SpeettoPagerFragment.GameComposition> _result = new ArrayList<SpeettoPagerFragment.GameComposition>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpeettoPagerFragment.GameComposition _item;
        final int _tmpType;
        _tmpType = _cursor.getInt(0);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(1);
        _item = new SpeettoPagerFragment.GameComposition(_tmpType,_tmpOrder);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released here, because this query runs only once.
      _statement.release();
    }
  }

  @Override
  public List<SpeettoGameInfo> getAllValidRemainCount(final int type, final int order) {
    // Rows whose remain_count is -1 are filtered out. There is no ORDER BY, so rows come back in
    // whatever order SQLite yields.
    final String _sql = "SELECT * FROM speetto_game_info WHERE game_type = ? AND game_order = ? AND remain_count != -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, type);
    _statement.bindLong(2, order);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGameType = CursorUtil.getColumnIndexOrThrow(_cursor, "game_type");
      final int _cursorIndexOfGameOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "game_order");
      final int _cursorIndexOfStandardTime = CursorUtil.getColumnIndexOrThrow(_cursor, "standard_time");
      final int _cursorIndexOfReleaseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "release_rate");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfPrizeMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "prize_money");
      final int _cursorIndexOfInKindPrize = CursorUtil.getColumnIndexOrThrow(_cursor, "in_kind_prize");
      final int _cursorIndexOfRemainCount = CursorUtil.getColumnIndexOrThrow(_cursor, "remain_count");
      final int _cursorIndexOfWinningCount = CursorUtil.getColumnIndexOrThrow(_cursor, "winning_count");
      final int _cursorIndexOfWinningProbability = CursorUtil.getColumnIndexOrThrow(_cursor, "winning_probability");
      // Same row mapping as loadAll; the list is empty when every matching row has a count of -1.
      final List<SpeettoGameInfo> _result = new ArrayList<SpeettoGameInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpeettoGameInfo _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpGameType;
        _tmpGameType = _cursor.getInt(_cursorIndexOfGameType);
        final int _tmpGameOrder;
        _tmpGameOrder = _cursor.getInt(_cursorIndexOfGameOrder);
        final Calendar _tmpStandardTime;
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfStandardTime);
        _tmpStandardTime = __calendarConverter.toCalendar(_tmp);
        final float _tmpReleaseRate;
        _tmpReleaseRate = _cursor.getFloat(_cursorIndexOfReleaseRate);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final long _tmpPrizeMoney;
        _tmpPrizeMoney = _cursor.getLong(_cursorIndexOfPrizeMoney);
        final String _tmpInKindPrize;
        if (_cursor.isNull(_cursorIndexOfInKindPrize)) {
          _tmpInKindPrize = null;
        } else {
          _tmpInKindPrize = _cursor.getString(_cursorIndexOfInKindPrize);
        }
        final int _tmpRemainCount;
        _tmpRemainCount = _cursor.getInt(_cursorIndexOfRemainCount);
        final int _tmpWinningCount;
        _tmpWinningCount = _cursor.getInt(_cursorIndexOfWinningCount);
        final String _tmpWinningProbability;
        if (_cursor.isNull(_cursorIndexOfWinningProbability)) {
          _tmpWinningProbability = null;
        } else {
          _tmpWinningProbability = _cursor.getString(_cursorIndexOfWinningProbability);
        }
        _item = new SpeettoGameInfo(_tmpId,_tmpGameType,_tmpGameOrder,_tmpStandardTime,_tmpReleaseRate,_tmpRank,_tmpPrizeMoney,_tmpInKindPrize,_tmpRemainCount,_tmpWinningCount,_tmpWinningProbability);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getLatestGameOrder(final int type) {
    // MAX is an aggregate, so the query returns one row even when no row has this type; that row
    // holds NULL and is read through getInt.
    final String _sql = "SELECT MAX(game_order) FROM speetto_game_info WHERE game_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // Reached only when the cursor has no row at all.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The list is empty because the converter is created inside this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
