package com.xx.blbl.network.chat

import com.xx.blbl.network.NetResultCallback

/** A live room's chat socket: hands each chat message to the listener. */
class WebSocketEcho private constructor() {

    fun setOnDmListener(listener: NetResultCallback?): Unit = TODO("network")

    fun release(): Unit = TODO("network")

    companion object {
        @JvmStatic
        fun build(host: String, token: String?, aid: Long, userId: Long): WebSocketEcho = TODO("network")
    }
}
