package com.cylara.news.ads

import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.cylara.news.config.ConfigUtils
import com.cylara.news.news.ui.model.AdItem
import com.cylara.news.news.ui.model.AdConfig
import com.cylara.news.news.ui.model.ListItem
import com.cylara.news.newsApplication
import com.nbcuni.telemundostation.telemundo39.R

/** A list row for an ad: [adView] holds the ad's view once loaded, null until then or when it failed. */
class AdTemplateItem(val context: Context, val adConfig: AdConfig) : ListItem {
    val adView = MutableLiveData<View?>()
    override fun getViewType(): Int = 20
    override fun getLayoutId(): Int = R.layout.layout_score_ad
}

object AdTemplateFactory {
    /** The row for [item], with the ad unit the config gives its name. */
    fun createAdItem(context: Context, item: AdItem): AdTemplateItem {
        val adUnit = context.newsApplication.get(ConfigUtils::class.java).advertising?.adUnits?.get(item.name)
        return AdTemplateItem(context, AdConfig(item.name, adUnit))
    }
}
