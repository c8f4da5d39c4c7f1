package com.cylara.news.weather.interactiveradar

import androidx.annotation.DrawableRes

/** A layer of the quick layer list: the map's layer [name], the label shown and its icon. */
class LayerItem(val name: String, val displayName: String, @DrawableRes val icon: Int)
