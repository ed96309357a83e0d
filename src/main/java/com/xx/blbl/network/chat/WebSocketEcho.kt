package com.xx.blbl.network.chat

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.NetworkManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * A live room's chat socket: sends the room's token on opening, then hands the text of each chat
 * message (cmd DANMU_MSG) to the listener, on the main thread.
 */
class WebSocketEcho private constructor(host: String, token: String?, aid: Long, userId: Long) : WebSocketListener() {
    private var listener: NetResultCallback? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val socket: WebSocket =
        OkHttpClient().newWebSocket(Request.Builder().url(host).header("User-Agent", NetworkManager.USER_AGENT).build(), this)

    init {
        val auth = JsonObject()
        auth.addProperty("uid", userId)
        auth.addProperty("roomid", aid)
        auth.addProperty("key", token)
        socket.send(auth.toString())
    }

    fun setOnDmListener(listener: NetResultCallback?) {
        this.listener = listener
    }

    fun release() {
        listener = null
        socket.close(1000, null)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val message = JsonParser.parseString(text).asJsonObject
        if (message.get("cmd")?.asString == "DANMU_MSG") {
            val info = message.get("info").asString
            mainHandler.post { listener?.onResponse(info) }
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        mainHandler.post { listener?.onFailure(t) }
    }

    companion object {
        /** Opens the socket at [host] ("wss://host:port/sub") for room [aid]. */
        @JvmStatic
        fun build(host: String, token: String?, aid: Long, userId: Long): WebSocketEcho = WebSocketEcho(host, token, aid, userId)
    }
}
