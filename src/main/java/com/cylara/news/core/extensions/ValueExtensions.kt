package com.cylara.news.core.extensions

import java.text.NumberFormat
import java.util.Date

fun currentDate(): Date = Date()

/** The number rounded to a whole one, in the default locale's digits. */
fun Number.formatNumber(): String = NumberFormat.getIntegerInstance().format(toDouble())

/** A whole number written in the default locale's digits; other text is kept as it is. */
fun String.localizeNumber(): String = toLongOrNull()?.let { NumberFormat.getIntegerInstance().format(it) } ?: this
