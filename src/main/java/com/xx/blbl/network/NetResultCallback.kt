package com.xx.blbl.network

/** The answer of one NetworkManager call, delivered on the main thread. */
interface NetResultCallback {
    fun onResponse(result: Any?)

    fun onFailure(error: Throwable?)
}
