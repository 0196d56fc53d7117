/*
 * A base fragment for list screens that wires a subclass's adapter and view model to a recycler
 * view. On view creation it builds the adapter with stable ids and attaches it under a vertical
 * linear layout. It then observes the view model's items, pushing non-null entries into the
 * adapter and toggling an optional empty-state view and fast scroller. Each resume logs a
 * screen_view analytics event. setFastScroll needs the view and recyclerView, so it can run only
 * after onViewCreated.
 */
package dradatra.lottery.list

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.LazyThreadSafetyMode
import dradatra.library.tools.Log
import dradatra.lottery.R
import dradatra.lottery.list.view.FastScrollView

abstract class BaseListFragment<A, V> : Fragment(R.layout.fragment_recycler_view) where A : BaseListAdapter,
                                                                                        V : BaseListViewModel {

    /**
     * Tagged with the runtime subclass name, so log lines identify the concrete screen.
     */
    val log = Log(javaClass.simpleName)

    /**
     * Left null, the default ViewModelProvider factory is used.
     */
    protected open val viewModelProviderFactory: ViewModelProvider.Factory? = null

    protected var noItemView: View? = null
    /**
     * Replaces the default empty test (null or empty list); returning true shows noItemView and
     * hides the fast scroller.
     */
    protected var noItemArbiter: ((List<*>?) -> Boolean)? = null

    /**
     * When null, the class name with "Fragment" removed is reported instead.
     */
    protected var screenName: String? = null

    protected lateinit var recyclerView: RecyclerView
    protected lateinit var _adapter: BaseListAdapter

    private var fastScrollView: FastScrollView? = null

    protected abstract fun getViewModelClass(): Class<out BaseListViewModel>
    protected abstract fun getAdapter(): A

    /**
     * Created on first read with no locking, so it should be read only on the main thread;
     * getViewModelClass must return V or a subtype, because the result is cast to V unchecked.
     */
    val viewModel: V by lazy(LazyThreadSafetyMode.NONE) {
        (viewModelProviderFactory
            ?.let { factory -> ViewModelProvider(this, factory) }
            ?: ViewModelProvider(this)).get(getViewModelClass() as Class<V>)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log.d { "onViewCreated() - savedInstanceState: $savedInstanceState" }
        val context = requireActivity()
        // Stable ids are enabled before the adapter is attached, because RecyclerView rejects
        // changing that flag once observers are registered.
        _adapter = getAdapter().apply { setHasStableIds(true) }
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            adapter = _adapter
        }
        // Bound to viewLifecycleOwner, so a recreated view does not stack observers. Example: an
        // empty list with no arbiter gives noItems true, so the empty view shows and the scroller
        // is hidden and unclickable.
        viewModel.items.observe(viewLifecycleOwner, { items ->
            val noItems = noItemArbiter?.invoke(items) ?: items.isNullOrEmpty()
            noItemView?.visibility = if (noItems) View.VISIBLE else View.GONE
            fastScrollView?.run {
                visibility = if (noItems) View.GONE else View.VISIBLE
                isClickable = !noItems
            }
            // A null emission only updates visibility and leaves the adapter's previous items in
            // place; null entries inside a list are dropped.
            items?.let {
                log.d { "onChanged() - items: ${it.size}" }
                _adapter.setItems(it.filterNotNull())
            }
        })
    }

    override fun onResume() {
        super.onResume()
        sendScreenName()
    }

    private fun sendScreenName() {
        // Every occurrence is removed, e.g. "WinningFragment" becomes "Winning".
        val name = (screenName ?: javaClass.simpleName).replace("Fragment", "")
        val activity = requireActivity()
        FirebaseAnalytics.getInstance(activity)
            .logEvent("screen_view", bundleOf("screen_name" to name))
        log.d { "sendScreenName() - $name" }
    }

    /**
     * Works only once per view, because the stub is replaced on its first inflation and can't be
     * found again.
     */
    protected fun setFastScroll() {
        val view = requireView()
        val stub = view.findViewById<ViewStub>(R.id.fast_scroll_view_stub)
        val fastScroll = stub.inflate() as FastScrollView

        fastScroll.setView(R.layout.fast_scroll_view_layout,
                           R.id.fast_scroll_view_bubble,
                           R.id.fast_scroll_view_thumb)
        fastScroll.setupWithRecyclerView(recyclerView)
        fastScrollView = fastScroll
        // The native scrollbar is hidden so the fast scroller is the only indicator.
        recyclerView.isVerticalScrollBarEnabled = false
        // Starts unclickable; the items observer makes it clickable once items exist.
        fastScroll.isClickable = false
        // Stops scrolling parents from stealing a drag on the scroller; returning false leaves the
        // touch to the view's own handling.
        fastScroll.setOnTouchListener { v, _ ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }
    }
}
