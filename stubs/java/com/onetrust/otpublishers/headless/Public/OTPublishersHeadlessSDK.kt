// Stand-in for the OneTrust consent SDK (OTPublishersHeadlessSDK), which can't be had here: the
// consent given per group comes from the app's preferences.
package com.onetrust.otpublishers.headless.Public

import android.content.Context
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.newsApplication

class OTPublishersHeadlessSDK(private val context: Context) {
    /** 1 when consent for [groupId] was given, 0 when not (an unset group counts as not given). */
    fun getConsentStatusForGroupId(groupId: String): Int =
        if (context.newsApplication.get(PreferenceStorage::class.java).isConsentGiven(groupId)) 1 else 0
}
