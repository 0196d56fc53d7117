/*
 * Gathers stateless top-level helpers for the lottery screens: ticket pricing, map search, prize
 * tax math, calendar emptiness, bit-flag tests, theme colors, text underlining, number backgrounds
 * and draw ranking. The only shared state is EMPTY_CALENDAR, which isEmpty compares against.
 * afterTax formats the value computed by afterTaxRaw.
 */
package dradatra.lottery.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.util.TypedValue
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import java.util.Calendar
import kotlin.math.ceil
import dradatra.library.tools.emptyCalendar
import dradatra.lottery.R
import dradatra.lottery.constant.COMMA_FORMAT
import dradatra.lottery.list.database.LottoWinning

private val EMPTY_CALENDAR = emptyCalendar

/**
 * Round 88 and every later round cost 1000; earlier rounds cost 2000.
 */
fun getLottoTicketPrice(round: Int) = if (round >= 88) 1000L else 2000L

fun launchMapApp(context: Context, keyword: String) {
    // When no installed activity handles the geo URI, a toast asks the user to install a map app.
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("geo:0,0?q=$keyword")
        })
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, R.string.install_the_map_app, Toast.LENGTH_SHORT).show()
    }
}

infix fun Long.afterTax(other: Long) = COMMA_FORMAT.format(this afterTaxRaw other)

// The part up to 300 million is taxed at 22 %, the part above at 33 %; [other] stays untaxed.
infix fun Long.afterTaxRaw(other: Long): Long = minus(other).let { 
    // Example with other = 0 and a prize of 500,000,000: the 200,000,000 above the threshold
    // becomes 134,000,000, the first 300,000,000 becomes 234,000,000, and the result is
    // 368,000,000.
    if (it < 300000000L) ceil(it * (1 - 0.22)) else ceil((it - 300000000L) * (1 - 0.33) + 300000000L * (1 - 0.22))
}.toLong() + other

/**
 * Null, a time of epoch zero, or equality with the shared empty calendar all count as empty.
 */
fun Calendar?.isEmpty() = this == null || timeInMillis == 0L || EMPTY_CALENDAR == this

/**
 * True only when every bit of shift is set in this: 0b1011 isShifted 0b0011 is true, but 0b1011
 * isShifted 0b0100 is false.
 */
infix fun Int.isShifted(shift: Int) = (this and shift) == shift

@ColorInt
inline fun Context.getTextColorPrimary(): Int {
    val value = TypedValue()
    // Passing true resolves references, so value.data holds the final attribute data.
    theme.resolveAttribute(android.R.attr.textColorPrimary, value, true)
    return value.data
}

@ColorInt
inline fun Context.getColorControlNormal(): Int {
    val value = TypedValue()
    theme.resolveAttribute(R.attr.colorControlNormal, value, true)
    return value.data
}

fun TextView.setUnderline(flag: Boolean) {
    // Only the underline bit is set or cleared; other paint flags are kept.
    paintFlags = if (flag) paintFlags or Paint.UNDERLINE_TEXT_FLAG else paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
}

@DrawableRes
fun Int.toLottoNumberBackground(): Int = when (this) {
    in 1 until 11 -> R.drawable.lotto_number_background_1_to_10
    in 11 until 21 -> R.drawable.lotto_number_background_11_to_20
    in 21 until 31 -> R.drawable.lotto_number_background_21_to_30
    in 31 until 41 -> R.drawable.lotto_number_background_31_to_40
    else -> R.drawable.lotto_number_background_41_to_45
}

/**
 * Counts how many of the six main numbers are in this list. With five matches, the bonus number
 * decides between rank 2 and rank 3. Fewer than three matches gives -1.
 */
fun List<Int>.toLottoRank(winningNumber: LottoWinning.WinningNumber) = when (listOf(
    winningNumber.number1st, winningNumber.number2nd, winningNumber.number3rd,
    winningNumber.number4th, winningNumber.number5th, winningNumber.number6th
).count { it in this }) {
    6 -> 1
    5 -> if (winningNumber.numberBonus in this) 2 else 3
    4 -> 4
    3 -> 5
    else -> -1
}
