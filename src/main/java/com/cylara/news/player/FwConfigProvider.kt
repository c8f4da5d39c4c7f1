package com.cylara.news.player

import com.cylara.news.videoplayer.ads.FwConfig

/** The ad server configuration, cached per environment. */
object FwConfigProvider {
    enum class FwEnvironment { DEV, PROD }

    val fwConfigs: MutableMap<FwEnvironment, FwConfig> = mutableMapOf()
}
