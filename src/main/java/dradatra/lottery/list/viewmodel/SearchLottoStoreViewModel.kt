/*
 * Searches lotto stores by keyword and sort filter, merging two switchMap chains into one
 * MediatorLiveData so a change to either input reruns the DAO query. Each non-null result goes
 * through createItems inside launchBuild. That adds a header, a BriefGameInfo before each run of
 * stores sharing a game order, TYPE_AD_LARGE items and a view type 2 footer. Filter 0 sorts by
 * game order and 1 by prize money; any other value throws. initItems creates both LiveData fields,
 * so it must run before setKeyword or setFilter.
 */
package dradatra.lottery.list.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import kotlinx.coroutines.withContext
import dradatra.library.base.ItemViewable
import dradatra.library.tools.defaultContext
import dradatra.lottery.list.BaseListAdapter.Companion.TYPE_AD_LARGE
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.pojo.BriefGameInfo
import dradatra.lottery.list.database.pojo.LottoStoreListItem

class SearchLottoStoreViewModel(application: Application) : SearchListViewModel(application) {
    companion object {
        private const val AD_INTERVAL = 15
    }

    private lateinit var filter: MutableLiveData<Int>

    override fun initItems(): LiveData<List<ItemViewable>> {
        keyword = MutableLiveData()
        filter = MutableLiveData()

        val dao = AppDatabase.getInstance(getApplication<Application>()).lottoStoreDao()

        val getByKeyword = keyword.switchMap { keyword ->
            log.d { "apply() - keyword: $keyword" }
            // If the filter was never set this falls to -1 and throws, so setFilter has to come
            // before the first setKeyword.
            when (filter.value ?: -1) {
                0 -> dao.searchOrderByGameOrder(keyword)
                1 -> dao.searchOrderByPrizeMoney(keyword)
                else -> throw IllegalStateException("Wrong filter.")
            }
        }

        val getByFilter = filter.switchMap { filter ->
            log.d { "apply() - filter: $filter" }
            when (filter) {
                // If setFilter comes first, keyword.value is still null here and the query gets
                // null.
                0 -> dao.searchOrderByGameOrder(keyword.value)
                1 -> dao.searchOrderByPrizeMoney(keyword.value)
                else -> throw IllegalStateException("Wrong filter.")
            }
        }

        val mediator = MediatorLiveData<List<ItemViewable>>()
        mediator.addSource(getByKeyword) {
            // Null query results are dropped, so the mediator keeps its previous list.
            if (it != null)
                launchBuild {
                    mediator.value = createItems(it)
                }
        }
        mediator.addSource(getByFilter) {
            if (it != null)
                launchBuild {
                    mediator.value = createItems(it)
                }
        }
        return mediator
    }

    private suspend fun createItems(stores: List<LottoStoreListItem>): List<ItemViewable> = withContext(defaultContext()) {
        val list = mutableListOf<ItemViewable>()

        // An empty search yields an empty list: no header, game info, ads or footer.
        if (stores.isEmpty()) {
            return@withContext list
        } else {
            list.add(ItemViewable { 0 })
        }

        // A game info item precedes each group of stores sharing a game order.
        var previousGameOrder: Int? = null
        stores.forEach {
            if (previousGameOrder == null || previousGameOrder != it.gameOrder) {
                list.add(BriefGameInfo(it.gameOrder, it.drawDate, it.winnerNumber, it.prizeMoney))
            }
            list.add(it)
            previousGameOrder = it.gameOrder
        }

        // Insert TYPE_AD_LARGE view type items at random intervals, skipping view type 1 positions.
        if (list.size > 12) {
            // With more than 12 items the first ad goes at index 12 at the earliest; shorter lists
            // get a single ad appended at the end instead.
            var index = 12
            while (index < list.size) {
                // Positions of view type 1 are stepped over one at a time, so an ad never lands at
                // such a position.
                if (list[index].itemViewType == 1)
                    index++
                else {
                    list.add(index, ItemViewable { TYPE_AD_LARGE })
                    index += nextRandom(AD_INTERVAL)
                }
            }
        } else
            list.add(ItemViewable { TYPE_AD_LARGE })

        // The footer placement depends on whether the loop or the else branch left an ad as the
        // last item.
        val last = list.size - 1
        // The view type 2 footer goes before a trailing TYPE_AD_LARGE item, e.g. [.., store, ad]
        // becomes [.., store, 2, ad].
        if (list[last].itemViewType == TYPE_AD_LARGE)
            list.add(last, ItemViewable { 2 })
        else
            list.add(ItemViewable { 2 })

        return@withContext list
    }

    fun setFilter(filter: Int) {
        this.filter.value = filter
    }
}
