/*
 * Turns an integer filter into a list of winning-draw items for display. setFilter pushes a value,
 * the first switchMap picks a DAO query sorted by game order, prize money or winner number from a
 * minimum game order, and the second switchMap builds the display list in a liveData block on
 * defaultContext(). An empty result emits null; otherwise two header items precede the winnings
 * and TYPE_AD_LARGE items are spliced in. initItems must run before setFilter, because initItems
 * creates filter.
 */
package dradatra.lottery.list.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import dradatra.library.base.ItemViewable
import dradatra.library.tools.defaultContext
import dradatra.lottery.list.BaseListAdapter.Companion.TYPE_AD_LARGE
import dradatra.lottery.list.BaseListViewModel
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.util.isShifted

class LottoWinningViewModel(application: Application) : BaseListViewModel(application) {
    companion object {
        private const val AD_INTERVAL = 6
    }

    /**
     * Assigned only in initItems, so calling setFilter first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var filter: MutableLiveData<Int>

    override fun initItems(): LiveData<List<ItemViewable>?> {
        filter = MutableLiveData()

        return filter.switchMap { filter ->
            log.d { "apply() - filter: $filter" }
            // The 131072 flag starts the list at game order 88 instead of 1.
            val minGameOrder = if (filter.isShifted(131072)) 88 else 1
            val dao = AppDatabase.getInstance(getApplication<Application>()).lottoWinningDao()
            // The flags are tested in this order, so a filter with several set uses the first
            // match; a filter with none throws.
            when {
                filter.isShifted(1) -> dao.loadAllOrderByGameOrder(minGameOrder)
                filter.isShifted(2) -> dao.loadAllOrderByPrizeMoney(minGameOrder)
                filter.isShifted(4) -> dao.loadAllOrderByWinnerNumber(minGameOrder)
                else -> throw IllegalStateException("Wrong filter.")
            }
        }.switchMap { winnings ->
            liveData(context = defaultContext()) {
                if (winnings.isEmpty()) {
                    emit(null)
                } else {
                    val list = mutableListOf<ItemViewable>()
                    // These two leading items only carry view types -1 and -2, ahead of every
                    // winning.
                    list.add(ItemViewable { -1 })
                    list.add(ItemViewable { -2 })
                    list.addAll(winnings)

                    // Insert TYPE_AD_LARGE view type items at random intervals, starting at index 4.
                    var index = 4
                    // Each insertion grows the list by one, so the loop runs past the original
                    // end: with three winnings the size is 5, an ad goes in at index 4, and the
                    // next step ends the loop.
                    while (index < list.size) {
                        list.add(index, ItemViewable { TYPE_AD_LARGE })
                        index += nextRandom(AD_INTERVAL)
                    }
                    // toList hands observers a new read-only copy rather than the list being
                    // built.
                    emit(list.toList())
                }
            }
        }
    }

    fun setFilter(filter: Int) {
        // LiveData.setValue must be called on the main thread.
        this.filter.value = filter
    }
}
