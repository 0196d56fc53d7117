/*
 * Base fragment showing a ViewPager2 with a TabLayout for one tab category chosen by subclasses.
 * On view creation it builds the adapter from predefinedTabs or, when that is empty, from the
 * TabUtils ids for tabCategory, and attaches tab titles through TabLayoutMediator. On a fresh
 * start with no saved state it moves to the tab and sub id last recorded by RecordUtils. onPause
 * writes the current page's tab id and sub id back, so the next fresh start reopens that page.
 */
package dradatra.lottery.list.viewpager

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import dradatra.library.tools.Log
import dradatra.lottery.R
import dradatra.lottery.util.RecordUtils
import dradatra.lottery.util.TabUtils

abstract class ViewPagerFragment : Fragment(R.layout.fragment_view_pager) {

    protected val log = Log(javaClass.simpleName)

    data class PredefinedTab(val tabId: Int, val subId: Int, val name: String, val fragmentInitializer: (fragment: Fragment) -> Unit)

    /**
     * When non-empty, this list alone decides the pages, their order and their titles; empty falls
     * back to TabUtils.
     */
    protected open val predefinedTabs = listOf<PredefinedTab>()

    private lateinit var viewPager: ViewPager2
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    private lateinit var tabLayout: TabLayout

    protected abstract val tabCategory: Int

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        log.d { "onViewCreated() - savedInstanceState: $savedInstanceState" }

        viewPagerAdapter = ViewPagerAdapter(childFragmentManager, lifecycle)
        viewPager = view.findViewById(R.id.view_pager)
        tabLayout = view.findViewById(R.id.tab_layout)

        setViewProperties()

        // Runs only without saved state, leaving the position to the pager's restored state
        // otherwise.
        savedInstanceState ?: setPosition(
                tabId = RecordUtils.lastTabId(requireContext(), tabCategory),
                subId = RecordUtils.lastSubId(requireContext(), tabCategory))
    }

    override fun onPause() {
        log.d { "onPause()" }

        val lastIndex = viewPager.currentItem
        RecordUtils.putLastTabId(requireContext(), tabCategory, viewPagerAdapter.getTabId(lastIndex))
        // A sub id is written only when predefined tabs exist, so an older stored sub id stays in
        // place otherwise.
        viewPagerAdapter.getSubId(lastIndex)?.let {
            RecordUtils.putLastSubId(requireContext(), tabCategory, it)
        }

        super.onPause()
    }

    protected fun setViewProperties() {
        log.d { "setViewProperties()" }

        val tabIds = predefinedTabs.takeIf { it.isNotEmpty() }?.let {
            it.map { item -> item.tabId }
        } ?: TabUtils.tabIds(requireContext(), tabCategory)

        // (re)build adapter
        viewPagerAdapter.setTabIds(tabIds)
        viewPagerAdapter.setPredefinedTabs(predefinedTabs)
        viewPager.adapter = viewPagerAdapter

        // keep every page in memory
        viewPager.offscreenPageLimit = viewPagerAdapter.itemCount

        // Title comes from the predefined tab's name, otherwise from the string resource TabUtils
        // gives for the tab id.
        val strategy = TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            tab.setText(predefinedTabs.takeIf {
                it.isNotEmpty()
            }?.let {
                it[position].name
            } ?: getString(TabUtils.tabName(tabIds[position])))
        }

        TabLayoutMediator(tabLayout, viewPager, strategy).attach()
    }

    /**
     * Unknown ids land on position 0 through getPosition's fallback.
     */
    protected fun setPosition(tabId: Int, subId: Int? = null, smoothScroll: Boolean = false) {
        val position = viewPagerAdapter.getPosition(tabId, subId)

        log.d { "setPosition() - position: $position, tabId: $tabId, subId: $subId, smoothScroll: $smoothScroll" }

        // Skips the call when already on the page, avoiding a redundant page change.
        if (viewPager.currentItem != position) {
            viewPager.setCurrentItem(position, smoothScroll)
        }
    }
}
