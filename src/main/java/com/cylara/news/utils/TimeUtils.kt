package com.cylara.news.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object TimeUtils {
    /** An ISO 8601 time with offset as local clock time ("7:30 PM"); empty when missing or unreadable. */
    fun formatTime(time: String?): String = try {
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(time ?: return "")
        SimpleDateFormat("h:mm a", Locale.getDefault()).format(date!!)
    } catch (e: ParseException) {
        ""
    }
}
