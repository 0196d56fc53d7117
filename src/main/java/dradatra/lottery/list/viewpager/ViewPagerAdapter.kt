/*
 * Supplies ViewPager2 pages from a list of tab ids, optionally paired position by position with
 * predefined tabs that carry a sub id, a name and an initializer for the created fragment. The
 * host fills both lists through the setters and then assigns the adapter. When predefinedTabs is
 * non-empty, createFragment, getSubId and getPosition index it with the same positions as tabIds,
 * so it must be at least as long as tabIds.
 */
package dradatra.lottery.list.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import dradatra.library.tools.Log
import dradatra.lottery.util.TabUtils

class ViewPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fm, lifecycle) {
    private val log = Log(ViewPagerAdapter::class.java.simpleName)

    private val tabIds = mutableListOf<Int>()
    private val predefinedTabs = mutableListOf<ViewPagerFragment.PredefinedTab>()

    override fun getItemCount(): Int = tabIds.size

    override fun createFragment(position: Int): Fragment {
        val fragment = TabUtils.matchedFragment(tabIds[position])

        // Hands each newly created fragment to its predefined tab's fragmentInitializer.
        predefinedTabs.takeIf { it.isNotEmpty() }?.let {
            it[position].fragmentInitializer(fragment)
        }

        log.d { "createFragment() - position: $position, fragment: $fragment" }
        return fragment
    }

    /**
     * Example: tabIds [5, 5, 7] with predefined (5,1), (5,2), (7,0): getPosition(5, 2) counts two
     * tabs with id 5 and returns 1; getPosition(5, null) finds no sub id match and falls back to
     * index 0; an unknown tab id also yields 0.
     */
    fun getPosition(tabId: Int, subId: Int? = null): Int =
            // if there are 2 or more predefined tabs with same tabId, use subId
            (predefinedTabs.count { it.tabId == tabId }
                    .takeIf { it >= 2 }
                    ?.let {
                        predefinedTabs.indexOfFirst { it.tabId == tabId && it.subId == subId }
                                .takeIf { it != -1 } ?: tabIds.indexOf(tabId)
                    } ?: tabIds.indexOf(tabId))
                            .takeIf { it != -1 } ?: 0


    fun getTabId(position: Int) = tabIds[position]
    /**
     * Null when there are no predefined tabs, which lets callers skip storing a sub id.
     */
    fun getSubId(position: Int) = predefinedTabs.takeIf { it.isNotEmpty() }?.let {
        it[position].subId
    }

    /**
     * Only replaces the stored ids; item count changes take effect when the adapter is next
     * assigned or notified.
     */
    fun setTabIds(ids: List<Int>) {
        log.d { "setTabIds() - old: $tabIds, new: $ids" }
        tabIds.clear()
        tabIds.addAll(ids)
    }

    fun setPredefinedTabs(preTabs: List<ViewPagerFragment.PredefinedTab>) {
        log.d { "setPredefinedTabs() - predefinedTabs: $preTabs" }
        predefinedTabs.clear()
        predefinedTabs.addAll(preTabs)
    }
}
