package com.cylara.news.network

/** The outcome of a backend call. */
sealed class ApiResult<out T> {
    data class ApiSuccess<out T>(val data: T) : ApiResult<T>()
    data class ApiError(val error: Throwable) : ApiResult<Nothing>()
    object ApiLoading : ApiResult<Nothing>()
}
