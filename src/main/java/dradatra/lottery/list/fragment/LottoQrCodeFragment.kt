/*
 * Shows the QR-code list through the shared list fragment. Its adapter is wired to the child
 * fragment manager, this screen's view model and the activity-scoped winning-navigation event.
 * Before the base setup runs, it attaches a hidden full-size empty-state view and a rule that
 * treats a header-only list as empty, then it enables fast scrolling.
 */
package dradatra.lottery.list.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT

import androidx.lifecycle.ViewModelProvider

import dradatra.lottery.R
import dradatra.lottery.list.BaseListFragment
import dradatra.lottery.list.adapter.LottoQrCodeAdapter
import dradatra.lottery.list.viewmodel.EventViewModel
import dradatra.lottery.list.viewmodel.LottoQrCodeViewModel

class LottoQrCodeFragment : BaseListFragment<LottoQrCodeAdapter, LottoQrCodeViewModel>() {

    override fun getAdapter(): LottoQrCodeAdapter {
        val format = getString(R.string.n_order)
        // The event model comes from the activity's provider, so it outlives this fragment and is
        // shared with other screens in the same activity.
        return LottoQrCodeAdapter.Builder(format, childFragmentManager, viewModel)
            .setClickableBriefGameInfo(
                ViewModelProvider(requireActivity())
                    .get(EventViewModel.NavigateLottoWinning::class.java)
            )
            .build()
    }

    override fun getViewModelClass(): Class<out LottoQrCodeViewModel> = LottoQrCodeViewModel::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Inflated without a parent, so its size comes from the MATCH_PARENT arguments passed to
        // addView; it starts hidden.
        val noItemView = requireActivity().layoutInflater.inflate(R.layout.no_item_qr_code, null)
        with(view as ViewGroup) {
            addView(noItemView, MATCH_PARENT, MATCH_PARENT)
            noItemView.visibility = View.GONE
        }
        // The arbiter below also counts a null list as empty and returns true for it.
        this.noItemView = noItemView
        // A single item (the header) also counts as no items
        noItemArbiter = {
            it?.let { list -> list.isEmpty() || list.size == 1 } ?: true
        }

        // noItemView and noItemArbiter are assigned before this call, so both are already in place
        // when the base setup runs.
        super.onViewCreated(view, savedInstanceState)
        setFastScroll()
    }
}
