/*
 * Holds one lottery store entry: its id, game order, name and address. It appears as a list item
 * of view type 1 and compares by value across all four fields.
 */
package dradatra.lottery.list.database

import dradatra.library.base.ItemViewable

class LottoStore(
    val id: Int = 0,
    var gameOrder: Int = 0,
    var name: String = "",
    var address: String = ""
) : ItemViewable {
    override fun getItemViewType(): Int {
        // Every store reports the same constant view type, 1.
        return 1
    }

    /**
     * For example, game order 1000, name "A" and address "B" give "1000회 / A / B".
     */
    override fun toString(): String {
        val description = StringBuilder().apply {
            append(gameOrder)
            append("회 / ")
            append(name)
            append(" / ")
            append(address)
        }
        return description.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LottoStore) return false

        if (id != other.id) return false
        if (gameOrder != other.gameOrder) return false
        if (name != other.name) return false
        if (address != other.address) return false

        return true
    }

    /**
     * This hash uses the same four fields as equals, so stores that are equal also hash alike,
     * which keeps them consistent in sets and maps.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + gameOrder
        result = 31 * result + name.hashCode()
        result = 31 * result + address.hashCode()
        return result
    }
}
