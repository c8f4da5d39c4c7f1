/*
 * Maps stored integers to lead media kinds; any unknown value falls back to NONE.
 */
package com.cylara.news.news.ui.atoms

enum class LeadMediaType(val value: Int) {
    NONE(0),
    GALLERY(1),
    VIDEO(2);

    companion object {
        fun fromValue(value: Int) = values().firstOrNull { it.value == value } ?: NONE
    }
}
