package com.dormerix.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeFormatter {
    /** The date in a SimpleDateFormat pattern, for example "hh:mm" gives "01:05" for 13:05. */
    fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    fun amPm(time: Calendar): String = if (time[Calendar.HOUR_OF_DAY] < 12) "AM" else "PM"
}
