/*
 * A base fragment for searchable lists connects a toolbar SearchView to the list adapter and the
 * view model. Each non-empty query change goes first to the adapter, cast to OnQueryTextListener,
 * and then to the view model's keyword. The menu provider is added in onViewCreated but only
 * inflates once the view lifecycle reaches RESUMED, by which time onQueryTextListener has been
 * set. A back press shows an interstitial ad and finishes the host activity. The nested store
 * fragment keeps a filter in a separate view model and forwards it to the search view model as
 * events.
 */
package dradatra.lottery.list.search

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import dradatra.library.base.OnQueryTextListener
import dradatra.lottery.R
import dradatra.lottery.list.BaseListAdapter
import dradatra.lottery.list.BaseListFragment
import dradatra.lottery.list.Filterable
import dradatra.lottery.list.adapter.LottoStoreAdapter
import dradatra.lottery.list.viewmodel.EventViewModel
import dradatra.lottery.list.viewmodel.SearchListViewModel
import dradatra.lottery.list.viewmodel.SearchLottoStoreViewModel
import dradatra.lottery.tools.ad.InterstitialAdLoader

abstract class SearchListFragment<A: BaseListAdapter, V: SearchListViewModel>: BaseListFragment<A, V>() {

    /**
     * True when the view is rebuilt from saved state, so the menu restores the previous keyword
     * instead of starting empty.
     */
    private var isRecreated: Boolean = false
    lateinit var onQueryTextListener: OnQueryTextListener

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isRecreated = savedInstanceState != null
        requireActivity().let { activity ->
            (activity as? AppCompatActivity)?.supportActionBar?.setTitle(getTitle())
            activity.addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
            // The adapter must implement OnQueryTextListener, or this cast throws
            // ClassCastException.
            onQueryTextListener = _adapter as OnQueryTextListener
            // Added without a lifecycle owner, so the callback stays registered until it is
            // removed, and every back press shows the ad before finishing the activity.
            activity.onBackPressedDispatcher.addCallback(object: OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    InterstitialAdLoader.getInstance(activity).show()
                    activity.finish()
                }
            })
        }
    }

    protected abstract fun getTitle(): String

    private val menuProvider = object: MenuProvider {

        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            log.d {"onCreateMenu() - isRecreated: $isRecreated"}
            menuInflater.inflate(R.menu.fragment_search_list, menu)
            (menu.findItem(R.id.menu_search).actionView as androidx.appcompat.widget.SearchView)
            .let {
                // Expanded at once, so the search field is open as soon as the menu appears.
                it.isIconified = false
                it.queryHint = getString(R.string.search_an_address_or_store_name)
                it.setOnQueryTextListener(object: androidx.appcompat.widget.SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        log.d {"onQueryTextSubmit() - query: $query"}
                        // Clearing focus hides the keyboard, and returning false leaves the
                        // SearchView's default submit handling in place.
                        it.clearFocus()
                        return false
                    }
                    override fun onQueryTextChange(newText: String?): Boolean {
                        log.d {"onQueryTextChange() - newText: $newText"}
                        // Empty text, including a cleared field, is ignored, so the adapter and
                        // view model keep the last non-empty keyword.
                        if(!newText.isNullOrEmpty()) {
                            onQueryTextListener.onQueryTextChange(newText)
                            viewModel.setKeyword(newText)
                        }
                        return false
                    }

                })
                if(isRecreated) {
                    // Restore the previous search text after recreation
                    val keyword = viewModel.keywordValue
                    if (!keyword.isNullOrEmpty()) {
                        // With submit false, setQuery still updates the text and so fires
                        // onQueryTextChange, which sends the keyword to the adapter and view model
                        // again.
                        it.setQuery(keyword, false)
                    }
                }
            }
        }

        // Every item click is reported as handled, so no further menu handling runs.
        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            return true
        }
    }

    class LottoStoreFragment: SearchListFragment<LottoStoreAdapter, SearchLottoStoreViewModel>() {

        companion object {
            val TAG: String = LottoStoreFragment::class.java.simpleName
        }

        private val filterViewModel by viewModels<EventViewModel.LottoStoreSearchFilter>()

        override fun getAdapter(): LottoStoreAdapter =
            LottoStoreAdapter.Builder(
                filterable = object: Filterable {
                    // Reads 0 when no filter event exists. Writes go through the filter view
                    // model, whose observer in onViewCreated passes the value on to the search
                    // view model.
                    override var filter: Int
                        get() = filterViewModel.filter.value?.peekContent()?: 0
                        set(value) {
                            filterViewModel.setFilter(value)
                        }
                },
                bubbleStringFormat = getString(R.string.n_order))
                .setMatchedTextColor(ContextCompat.getColor(requireContext(), R.color.emphasis))
                .build()

        override fun getViewModelClass() = SearchLottoStoreViewModel::class.java

        override fun getTitle() =
            getString(R.string.store_per_game_order) + ' ' + getString(R.string.search)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            setFastScroll()
            // If contentIfNotHandled returns null, the search view model receives filter 0.
            filterViewModel.filter.observe(viewLifecycleOwner) { event ->
                viewModel.setFilter(event.contentIfNotHandled?: 0)
            }
            // Only a fresh start resets the filter to 0; after recreation the existing filter is
            // kept.
            if(savedInstanceState == null) {
                filterViewModel.setFilter(0)
            }
        }
    }
}
