/*
 * Release rate and standard time for one game order, as a view-type-0 row.
 */
package dradatra.lottery.list.database.pojo

import java.util.Calendar
import dradatra.library.base.ItemViewable

data class SpeettoGameOrder(
        val gameOrder: Int,
        val releaseRate: Float,
        val standardTime: Calendar
) : ItemViewable {
    override fun getItemViewType() = 0
}
