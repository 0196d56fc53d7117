/*
 * Declares store data access. It covers bulk insert, LiveData lists sorted by game order or prize
 * money, and keyword search. It also offers blocking lookups for game order counts, orders with a
 * valid first-prize winner and the latest draw date, plus deletion by game order.
 */
package dradatra.lottery.list.database

import androidx.lifecycle.LiveData
import java.util.Calendar
import dradatra.lottery.list.database.pojo.LottoStoreListItem
import dradatra.lottery.list.database.pojo.LottoWinningLatestDrawDateInfo

interface LottoStoreDao {
    fun insert(stores: List<LottoStore>)

    fun loadAllOrderByGameOrder(): LiveData<List<LottoStoreListItem>>

    fun loadAllOrderByPrizeMoney(): LiveData<List<LottoStoreListItem>>

    /**
     * The keyword is nullable, so callers may pass null and let the implementation decide what
     * that matches.
     */
    fun searchOrderByGameOrder(keyword: String?): LiveData<List<LottoStoreListItem>>

    fun searchOrderByPrizeMoney(keyword: String?): LiveData<List<LottoStoreListItem>>

    fun getGameOrderCount(): Int

    fun getValid1stWinnerOrders(): List<Int>

    fun getLatestDrawDate(): Calendar

    fun getLatestDrawDateInfo(): LottoWinningLatestDrawDateInfo

    fun getAllOrdersWithoutDuplication(): List<Int>

    fun delete(order: Int)
}
