/*
 * Builds the list for searching past lottery draws by numbers the user picks. initItems merges the
 * stored draws and the user's selection in one MediatorLiveData, and any change to either rebuilds
 * the whole list off the main thread through createItems. addNumber, removeNumber and clearNumbers
 * edit the selection. Because _numbers is lateinit, initItems must run before any of those three
 * is called.
 */
package dradatra.lottery.list.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.withContext
import dradatra.library.base.ItemViewable
import dradatra.library.tools.consumeTime
import dradatra.library.tools.defaultContext
import dradatra.lottery.list.BaseListAdapter.Companion.TYPE_AD_LARGE
import dradatra.lottery.list.BaseListViewModel
import dradatra.lottery.list.database.AppDatabase
import dradatra.lottery.list.database.LottoWinning
import dradatra.lottery.list.database.pojo.SearchLottoWinning

class SearchLottoWinningViewModel(application: Application) : BaseListViewModel(application) {

    private lateinit var _numbers: MutableLiveData<List<Int>>
    val numbers: LiveData<List<Int>>
        get() = _numbers

    override fun initItems(): LiveData<List<ItemViewable>> {
        _numbers = MutableLiveData()
        val winnings = AppDatabase.getInstance(getApplication()).lottoWinningDao().loadAllOrderByGameOrder(1)
        val items = MediatorLiveData<List<ItemViewable>>()
        items.addSource(winnings) {
            // Nothing is built until the database emits a non-null list, and that build reads
            // whatever selection is current.
            if (it == null) return@addSource

            launchBuild {
                items.value = createItems(it, _numbers.value)
            }
        }
        items.addSource(_numbers) {
            @Suppress("NAME_SHADOWING")
            val winnings = winnings.value ?: return@addSource
            launchBuild {
                items.value = createItems(winnings, it)
            }
        }

        return items
    }

    /**
     * The first call creates the list. Once six numbers are held, it returns false and changes
     * nothing; otherwise it appends and returns true.
     */
    fun addNumber(number: Int): Boolean {
        val list = _numbers.value
        if (list == null) {
            _numbers.value = listOf(number)
        } else if (list.size == 6) {
            return false
        } else {
            _numbers.value = list + number
        }
        return true
    }

    private suspend fun createItems(winnings: List<LottoWinning>, selectedNumbers: List<Int>?): List<ItemViewable> {
        return withContext(defaultContext()) {
            val startTime = System.currentTimeMillis()
            val items = ArrayList<ItemViewable>()

            // This row of type -1 is added first on every build, so even an empty search yields
            // one item.
            items.add(ItemViewable {
                -1
            })

            //사용자 선택 숫자
            if (selectedNumbers != null) {
                // A null selection or one with fewer than three numbers returns only that first
                // row.
                if (selectedNumbers.size < 3) {
                    return@withContext items
                }

                val rank1 = ArrayList<SearchLottoWinning>()
                val rank2 = ArrayList<SearchLottoWinning>()
                val rank3 = ArrayList<SearchLottoWinning>()
                val rank4 = ArrayList<SearchLottoWinning>()
                val rank5 = ArrayList<SearchLottoWinning>()
                for (winning in winnings) {
                    val searched = SearchLottoWinning(winning, selectedNumbers)
                    // Draws whose virtualRank falls outside 1 to 5 are left out, and the rest are
                    // ordered by rank.
                    when (searched.virtualRank) {
                        1 -> rank1.add(searched)
                        2 -> rank2.add(searched)
                        3 -> rank3.add(searched)
                        4 -> rank4.add(searched)
                        5 -> rank5.add(searched)
                    }
                }

                items.addAll(rank1)
                items.addAll(rank2)
                items.addAll(rank3)
                items.addAll(rank4)
                items.addAll(rank5)

                // Insert extra items at random intervals through the list
                val size = items.size
                // size counts the first row plus the results. For example, with 2 or 3, one ad is
                // appended at the end; with 1, no ad is added.
                if (size > 3) {
                    var pos = 3
                    // items.size grows with each insert, so the loop checks the live size.
                    while (pos < items.size) {
                        items.add(pos, ItemViewable { TYPE_AD_LARGE })
                        pos += nextRandom(6)
                    }

                } else if (size > 1) {
                    items.add(ItemViewable { TYPE_AD_LARGE })
                }

                // size was taken before the TYPE_AD_LARGE items were inserted.
                log.d { "createItems() - items: $size, ${consumeTime(startTime)}" }
            }

            items
        }
    }

    fun removeNumber(number: Int) {
        val list = _numbers.value ?: return
        // The removal works on a copy, so the list held by the LiveData is not changed in place.
        // remove drops only the first match, and the value is set even when the number was absent.
        val updateList = ArrayList(list)
        updateList.remove(number)
        _numbers.value = updateList
    }

    fun clearNumbers() {
        // Sets an empty list rather than null, so the next build shows only the first row.
        _numbers.value = ArrayList()
    }
}
