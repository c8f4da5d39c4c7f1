package com.cylara.news.news.ui.adapter

import com.cylara.news.news.ui.model.ListItem

object ListItemAdapter {
    /** What a list tells its owner about its items. */
    interface ItemListener {
        fun onItemClicked(item: ListItem)
        fun onItemViewed(item: ListItem)
        fun onItemDismissed(item: ListItem)
    }
}
