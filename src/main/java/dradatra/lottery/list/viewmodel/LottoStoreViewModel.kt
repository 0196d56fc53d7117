/*
 * Builds store list rows from one of two DAO queries chosen by an integer filter. The filter is
 * switch-mapped to a query, and each resulting store list is switch-mapped into a liveData block
 * on defaultContext() that emits the rows. The rows start with a type-0 row, group stores under a
 * header per game order with large-ad rows between groups, and end with a type-2 row. Nothing is
 * emitted until setFilter is called, and that needs initItems to have created the filter first.
 */
package dradatra.lottery.list.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import dradatra.library.base.ItemViewable
import dradatra.library.tools.consumeTime
import dradatra.library.tools.defaultContext
import dradatra.lottery.list.BaseListAdapter.Companion.TYPE_AD_LARGE
import dradatra.lottery.list.BaseListViewModel
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.pojo.BriefGameInfo

class LottoStoreViewModel(application: Application) : BaseListViewModel(application) {
	lateinit var filter: MutableLiveData<Int>

	override fun initItems(): LiveData<List<ItemViewable>?> {
		filter = MutableLiveData()

		val dao = AppDatabase.getInstance(getApplication<Application>()).lottoStoreDao()
		// Filter 0 orders by game order and 1 by prize money. Any other value throws inside the
		// switchMap.
		return filter.switchMap {
			log.d { "apply() - filter: $it" }
			when(it) {
				0 -> dao.loadAllOrderByGameOrder()
				1 -> dao.loadAllOrderByPrizeMoney()
				else -> throw IllegalStateException("Wrong filter.")
			}
		}.switchMap { stores ->
			liveData(defaultContext()) {
				// An empty store list emits null rather than an empty row list.
				if (stores.isEmpty()) {
					emit(null)
					return@liveData
				}

				val startTime = System.currentTimeMillis()
				val result = ArrayList<ItemViewable>()

				result.add(ItemViewable { 0 })
				val currentFilter = filter.value
				// Filter 1 spaces ads further apart. The first ad comes at the 7th header and
				// later ones step by nextRandom(5), instead of the 4th header and nextRandom(3).
				val isLongAdInterval = currentFilter != null && currentFilter == 1

				var nextAdHeaderCount = 4
				var adInterval = 3
				if (isLongAdInterval) {
					nextAdHeaderCount = 7
					adInterval = 5
				}

				var headerCount = 0
				var previousGameOrder: Int? = null
				// A header is added whenever the game order differs from the previous store's, so
				// stores must arrive grouped by game order.
				stores.forEach { store ->
					if (previousGameOrder == null || previousGameOrder != store.gameOrder) {
						previousGameOrder = store.gameOrder
						result.add(BriefGameInfo(
								gameOrder = store.gameOrder,
								drawDate = store.drawDate,
								winnerNumber = store.winnerNumber,
								prizeMoney = store.prizeMoney))
						headerCount++
					}

					// The ad goes in at size - 1, just above the header that reached the target
					// count.
					if (headerCount == nextAdHeaderCount) {
						nextAdHeaderCount += nextRandom(adInterval)
						// ad item placed before the latest game header
						result.add(result.size - 1, ItemViewable { TYPE_AD_LARGE })
					}
					result.add(store)
				}

				// A closing type-2 row is appended after all stores.
				result.add(ItemViewable { 2 })
				log.d { "block() - longAdInterval: $isLongAdInterval, items: ${result.size}, ${consumeTime(startTime)}" }
				emit(result.toList())
			}
		}
	}

	fun setFilter(value: Int) { filter.value = value }
}
