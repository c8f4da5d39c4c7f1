package com.cylara.news.data.repository

import com.cylara.news.config.ConfigUtils
import com.cylara.news.network.ApiClient
import com.cylara.news.network.ApiResult
import com.cylara.news.network.model.ScoreBoard

class ScoreRepository(private val apiClient: ApiClient, private val configUtils: ConfigUtils) {
    /** The scoreboard at [url], relative to the backend's base URL or absolute. */
    suspend fun fetchScoreBoard(url: String): ApiResult<ScoreBoard> =
        apiClient.get(configUtils.resolve(url), ScoreBoard::class.java)
}
