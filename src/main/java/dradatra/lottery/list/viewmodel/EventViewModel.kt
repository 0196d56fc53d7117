/*
 * Groups five ViewModels that each pass one navigation or filter value from a setter to observers
 * as a LiveData of Event. Each keeps a private MutableLiveData and exposes it read-only, and every
 * setter wraps the value in a new Event and assigns it at once.
 */
package dradatra.lottery.list.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dradatra.library.base.Event

class EventViewModel {
    class LottoStoreSearchFilter : ViewModel() {
        private val _filter = MutableLiveData<Event<Int>>()
        val filter: LiveData<Event<Int>>
            get() = _filter

        fun setFilter(filter: Int) {
            // Assigning value directly must happen on the main thread; LiveData throws if this is
            // called from a background thread.
            _filter.value = Event(filter)
        }
    }

    class NavigateLottoPager : ViewModel() {
        private val _tabId = MutableLiveData<Event<Int>>()
        val tabId: LiveData<Event<Int>>
            get() = _tabId

        fun setTabId(tabId: Int) {
            _tabId.value = Event(tabId)
        }
    }

    class NavigateLottoStore : ViewModel() {
        private val _gameOrder = MutableLiveData<Event<Int>>()
        val gameOrder: LiveData<Event<Int>>
            get() = _gameOrder

        fun setGameOrder(gameOrder: Int) {
            _gameOrder.value = Event(gameOrder)
        }
    }

    class NavigateLottoWinning : ViewModel() {
        private val _gameOrder = MutableLiveData<Event<Int>>()
        val gameOrder: LiveData<Event<Int>>
            get() = _gameOrder

        fun setGameOrder(gameOrder: Int) {
            _gameOrder.value = Event(gameOrder)
        }
    }

    class NavigateSpeettoPager : ViewModel() {
        /**
         * Unlike NavigateLottoPager, this carries a tab and a sub-tab together in one Pair, so
         * observers get both in a single update.
         */
        private val _tabId = MutableLiveData<Event<Pair<Int, Int>>>()
        val tabId: LiveData<Event<Pair<Int, Int>>>
            get() = _tabId

        fun setTabId(tab: Int, subTab: Int) {
            _tabId.value = Event(Pair(tab, subTab))
        }
    }
}
