// Stand-in for Firebase Performance's FirebasePerfOkHttpClient (its registry package doesn't
// resolve here): the call is handed on to OkHttp unmeasured.
package com.google.firebase.perf.network

import okhttp3.Call
import okhttp3.Response

object FirebasePerfOkHttpClient {
    @JvmStatic
    fun execute(call: Call): Response = call.execute()
}
