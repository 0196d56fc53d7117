/*
 * Hosts the search list: it builds the adapter around its view model, adds a reset menu item,
 * turns on fast scroll and handles back presses. Each new list of picked numbers from the view
 * model is pushed into the adapter and decides whether the reset item is shown.
 */
package dradatra.lottery.list.search

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.SimpleItemAnimator

import dradatra.lottery.R
import dradatra.lottery.list.BaseListFragment
import dradatra.lottery.list.BaseListViewModel
import dradatra.lottery.list.viewmodel.SearchLottoWinningViewModel
import dradatra.lottery.tools.ad.InterstitialAdLoader

class SearchLottoWinningFragment : BaseListFragment<
        SearchLottoWinningAdapter, SearchLottoWinningViewModel>() {

    companion object {
        val TAG: String = SearchLottoWinningFragment::class.java.simpleName
    }

    /**
     * Set by the numbers observer and read by onCreateMenu; invalidateOptionsMenu makes the menu
     * read it again.
     */
    private var shouldVisibleResetButton = false

    private val menuProvider = object : MenuProvider {

        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.fragment_search_lotto_winning, menu)
            menu.findItem(R.id.menu_reset).isVisible = shouldVisibleResetButton
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            return when (menuItem.itemId) {
                R.id.menu_reset -> {
                    // Reset goes only through the view model; the grid and this item change when
                    // the observer below receives the new list.
                    viewModel.clearNumbers()
                    true
                }
                else -> false
            }
        }
    }

    override fun getAdapter(): SearchLottoWinningAdapter {
        // The n_order string becomes the bubble format, and the emphasis color highlights the rank
        // label.
        return SearchLottoWinningAdapter.Builder(
            getString(R.string.n_order),
            ContextCompat.getColor(requireContext(), R.color.emphasis),
            viewModel,
        ).build()
    }

    override fun getViewModelClass(): Class<out BaseListViewModel> = SearchLottoWinningViewModel::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()
        activity.apply {
            // Tied to the view lifecycle and active only while it is resumed.
            addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)

            setFastScroll()

            (recyclerView.itemAnimator as SimpleItemAnimator).apply {
                // Turns off change animations, so that the refresh of row 0 after every pick
                // redraws in place.
                supportsChangeAnimations = false
            }

            onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Shows the interstitial, then finishes the activity instead of popping back.
                    InterstitialAdLoader.getInstance(this@apply).show()
                    finish()
                }
            })
        }

        viewModel.numbers.observe(viewLifecycleOwner) { selectedNumbers ->
            (_adapter as SearchLottoWinningAdapter).setSelectedNumbers(selectedNumbers)

            // The reset item is shown only while at least one number is picked.
            shouldVisibleResetButton = selectedNumbers.isNotEmpty()
            activity.invalidateOptionsMenu()
        }
    }
}
