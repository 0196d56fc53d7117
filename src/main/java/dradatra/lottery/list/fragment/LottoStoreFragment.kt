/*
 * Displays the lottery store list through the shared list fragment, keeping the store filter in
 * settings and pushing it into the view model at start and on every preference change. It also
 * answers round requests from the activity-scoped store event. Rounds below 262 get a toast. A
 * matching game summary row switches the pager tab and scrolls to that row. Any other round gets a
 * toast.
 */
package dradatra.lottery.list.fragment

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import dradatra.library.tools.registerPreferenceListener
import dradatra.lottery.R
import dradatra.lottery.list.BaseListFragment
import dradatra.lottery.list.Filterable
import dradatra.lottery.list.adapter.LottoStoreAdapter
import dradatra.lottery.list.database.pojo.BriefGameInfo
import dradatra.lottery.list.viewmodel.EventViewModel
import dradatra.lottery.list.viewmodel.LottoStoreViewModel
import dradatra.lottery.util.SettingUtils

class LottoStoreFragment : BaseListFragment<LottoStoreAdapter, LottoStoreViewModel>() {

    override fun getAdapter(): LottoStoreAdapter = LottoStoreAdapter
        .Builder(
            object : Filterable {

                // The adapter reads and writes the filter straight through settings, so the value
                // persists and a context is needed on every access.
                override var filter: Int
                    get() = SettingUtils.lottoStoreFilter(requireContext())
                    set(filter) = SettingUtils.putLottoStoreFilter(requireContext(), filter)
            },
            getString(R.string.n_order)
        )
        .setClickableBriefGameInfo(
            ViewModelProvider(requireActivity())
                .get(EventViewModel.NavigateLottoWinning::class.java)
        )
        .setFragmentManager(childFragmentManager)
        .setSearchButton(true)
        .build()

    override fun getViewModelClass(): Class<out LottoStoreViewModel> = LottoStoreViewModel::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFastScroll()

        val activity = requireActivity()
        val viewModelProvider = ViewModelProvider(activity)
        // Seeds the view model with the saved filter; later changes arrive through the preference
        // listener below.
        viewModel.setFilter(SettingUtils.lottoStoreFilter(activity))
        viewModelProvider.get(EventViewModel.NavigateLottoStore::class.java)
            .gameOrder
            .observe(viewLifecycleOwner, Observer {
                it.getContentIfNotHandled()?.let { clickedGameOrder ->
                    log.d { "onChanged() - clickedGameOrder: $clickedGameOrder" }
                    // Store info is only available from game 262 onwards
                    if (clickedGameOrder < 262) {
                        Toast.makeText(activity, String.format(getString(R.string.winning_store_will_be_release_from_n_order), 262), Toast.LENGTH_LONG).show()
                        return@Observer
                    }

                    // Scans the current adapter rows in order and stops at the first game summary
                    // whose round matches. For example, if the row for round 900 sits at index 5,
                    // position 5 is scrolled to offset 0, which puts it at the top.
                    _adapter.items.forEachIndexed { index, viewable ->
                        when (viewable) {
                            is BriefGameInfo -> if (clickedGameOrder == viewable.gameOrder) {
                                // Tab 101 is passed to the pager event before scrolling, and the
                                // return that follows skips the not-found toast.
                                viewModelProvider.get(EventViewModel.NavigateLottoPager::class.java).setTabId(101)
                                (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
                                return@Observer
                            }
                        }
                    }
                    // Reached only when no row matched the requested round.
                    Toast.makeText(activity, String.format(getString(R.string.no_lotto_1st_store_info_for_n_order), clickedGameOrder), Toast.LENGTH_LONG).show()
                }
            })
        // Re-reads the saved filter whenever this preference key changes, with the listener
        // registered against this fragment.
        registerPreferenceListener(this, key = "setting_lotto_store_filter") { _, key ->
            log.d { "onSharedPreferenceChanged() - key: $key" }
            viewModel.setFilter(SettingUtils.lottoStoreFilter(activity))
        }
    }
}
