/*
 * Shows lotto winning records through the shared list fragment and keeps them in step with a saved
 * filter and with navigation requests from elsewhere in the activity. On view creation it applies
 * the stored winning filter to the view model, and applies it again whenever the
 * "setting_lotto_winning_filter" preference changes. It also observes an activity-scoped event
 * carrying a game order. It looks for that order among the adapter items and either switches the
 * pager tab and scrolls to the item or shows a toast.
 */
package dradatra.lottery.list.fragment

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import dradatra.library.tools.registerPreferenceListener
import dradatra.lottery.R
import dradatra.lottery.list.BaseListFragment
import dradatra.lottery.list.BaseListViewModel
import dradatra.lottery.list.adapter.LottoWinningAdapter
import dradatra.lottery.list.database.LottoWinning
import dradatra.lottery.list.viewmodel.EventViewModel
import dradatra.lottery.list.viewmodel.LottoWinningViewModel
import dradatra.lottery.util.SettingUtils

class LottoWinningFragment : BaseListFragment<LottoWinningAdapter, LottoWinningViewModel>() {
    ///////////////////////////////////////////////////////////////////////////
    // Create

    override fun getAdapter(): LottoWinningAdapter {
        // The event view model is taken from the activity scope, so the adapter shares the same
        // store-navigation event as every other fragment in this activity.
        val navigateLottoStore = ViewModelProvider(requireActivity())[EventViewModel.NavigateLottoStore::class.java]
        return LottoWinningAdapter.Builder(getString(R.string.n_order), childFragmentManager, navigateLottoStore)
            .build()
    }

    override fun getViewModelClass(): Class<out BaseListViewModel> {
        return LottoWinningViewModel::class.java
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setFastScroll()

        val activity = requireActivity()
        val provider = ViewModelProvider(activity)

        viewModel.setFilter(SettingUtils.lottoWinningFilter(activity))

        provider[EventViewModel.NavigateLottoWinning::class.java].gameOrder.observe(viewLifecycleOwner) {
            // When contentIfNotHandled yields null, the observer does nothing.
            it.contentIfNotHandled?.let { clickedGameOrder ->
                log.d { "onChanged() - clickedGameOrder: $clickedGameOrder" }

                // The scan is linear and skips items that are not LottoWinning. The first match
                // wins: for order 1000 found at index 5, position 5 is scrolled to the top with
                // offset 0.
                _adapter.items.forEachIndexed { i, viewable ->
                    val item = viewable as? LottoWinning ?: return@forEachIndexed
                    if (clickedGameOrder == item.gameOrder) {
                        provider[EventViewModel.NavigateLottoPager::class.java].setTabId(100)

                        (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(i, 0)
                        // Returning from the observer here stops the toast below from showing.
                        return@observe
                    }
                }

                // This is reached only when no item has the requested game order.
                Toast.makeText(
                    activity,
                    String.format(getString(R.string.no_lotto_1st_winning_info_for_n_order), clickedGameOrder),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        registerPreferenceListener(this, key = "setting_lotto_winning_filter") { _: SharedPreferences, key: String ->
            log.d { "onSharedPreferenceChanged() - key: $key" }
            viewModel.setFilter(SettingUtils.lottoWinningFilter(activity))
        }
    }
}
