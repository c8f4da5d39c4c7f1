package com.cylara.news.player

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The hosting app's version and the page the player sits on, for the ad macros. */
@Parcelize
data class PlayerConfig(val appVersion: String?, val sitePage: String?) : Parcelable
