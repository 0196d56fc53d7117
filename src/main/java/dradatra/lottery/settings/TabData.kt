/*
 * Wraps a tab id for the reorder list, with one subclass per tab group; the view type (0 main, 1
 * lotto, 2 speetto) keeps drags inside a group.
 */
package dradatra.lottery.settings

import dradatra.library.base.ItemViewable
import dradatra.lottery.util.TabUtils

sealed class TabData private constructor(
    val tabId: Int
) : ItemViewable {
    val tabName: Int = TabUtils.tabName(tabId)

    class AsMainTab(id: Int) : TabData(id) {
        override fun getItemViewType(): Int = 0
    }

    class AsLottoTab(id: Int) : TabData(id) {
        override fun getItemViewType(): Int = 1
    }

    class AsSpeettoTab(id: Int) : TabData(id) {
        override fun getItemViewType(): Int = 2
    }
}
