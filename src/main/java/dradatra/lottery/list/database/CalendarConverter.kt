/*
 * Lets Room store Calendar columns as epoch-millisecond longs and read them back as Calendar
 * objects.
 */
package dradatra.lottery.list.database

import androidx.room.TypeConverter
import java.util.Calendar
import dradatra.library.tools.toCalendar

class CalendarConverter {

    @TypeConverter
    fun toCalendar(timeStamp: Long): Calendar = timeStamp.toCalendar()

    @TypeConverter
    fun fromCalendar(calendar: Calendar?) = calendar?.timeInMillis ?: 0L

}
