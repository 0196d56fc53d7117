/*
 * Shared, app-wide date and number formatters plus a fixed calendar date, created once as
 * top-level values.
 */
package dradatra.lottery.constant

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import dradatra.library.tools.kstDateFormat
import dradatra.library.tools.toCalendar

val DATE_FORMAT = kstDateFormat("yyyy-MM-dd")

val LOTTO_EXPECTED_PRIZE_MONEY_DRAW_DATE_FORMAT = kstDateFormat("yyyy-MM-dd (E)")

val LOTTO_EXPECTED_PRIZE_MONEY_STANDARD_TIME_FORMAT = kstDateFormat("yyyy-MM-dd (E) HH:mm")

val LOTTO_QR_CODE_TIME_STAMP_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA)

/**
 * Groups digits in threes, so 1234567 formats as "1,234,567".
 */
val COMMA_FORMAT = DecimalFormat("#,###")

val TAX_FREE_STANDARD_CHANGE_DATE = "20230101".toCalendar()
