package com.cylara.news.network

import com.cylara.news.network.model.ContentItem
import com.cylara.news.network.model.ContentItemDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** The app's one HTTP client: fetches JSON from the backend and reads it with Gson. */
class ApiClient {
    val okHttpClient = OkHttpClient()
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(ContentItem::class.java, ContentItemDeserializer())
        // dates (the schedule's days) come as local days, "2026-12-16"
        .setDateFormat("yyyy-MM-dd")
        .create()

    suspend fun <T> get(url: String, type: Type): ApiResult<T> = withContext(Dispatchers.IO) {
        try {
            okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                ApiResult.ApiSuccess(gson.fromJson<T>(response.body!!.charStream(), type))
            }
        } catch (e: Exception) {
            ApiResult.ApiError(e)
        }
    }
}
