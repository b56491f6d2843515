/*
 * Formats millisecond timestamps as a day, short month and year date, or a 12-hour time with
 * AM/PM, in the default locale and time zone.
 */
package com.zalronia.jsonviewer.utils

import java.text.SimpleDateFormat

object DateTimeFormatter {
    fun getDate(lastModified: Long): String {
        val format = SimpleDateFormat("dd MMM yyyy")
        return format.format(lastModified)
    }

    fun getTime(lastModified: Long): String {
        val format = SimpleDateFormat("hh:mm a")
        return format.format(lastModified)
    }
}
