/*
 * Carries a live room's chat token and its server hosts, each host with its port and wss_port
 * values.
 */
package com.xx.blbl.network.response

import java.io.Serializable

/** A live room's chat server info. */
class ChatRoomWrapper(
    var token: String? = null,
    var host_list: List<ChatHost>? = null,
) : Serializable

class ChatHost(
    var host: String? = null,
    var port: Int = 0,
    var wss_port: Int = 0,
) : Serializable
