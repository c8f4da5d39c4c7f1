package com.cylara.news.news

/** The bottom navigation's pages; [value] is what the preferences store. */
enum class HomePage(val value: String) {
    SCORES("scores"),
    WEATHER("weather"),
}
