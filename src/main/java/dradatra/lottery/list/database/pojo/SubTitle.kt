/*
 * Wraps a string resource id as a list row that uses the base adapter's sub-title view type.
 */
package dradatra.lottery.list.database.pojo

import androidx.annotation.StringRes

import dradatra.library.base.ItemViewable
import dradatra.lottery.list.BaseListAdapter

data class SubTitle(@StringRes val subTitle: Int) : ItemViewable {
    override fun getItemViewType(): Int = BaseListAdapter.TYPE_SUB_TITLE
}
