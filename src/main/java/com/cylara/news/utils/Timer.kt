package com.cylara.news.utils

/** A stopwatch's state: whether it runs and since when (epoch milliseconds). */
class Timer {
    var isRunning: Boolean = false
    var startTime: Long? = null
}
