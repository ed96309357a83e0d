package com.xx.blbl.network.response

import java.io.Serializable

/** The favourite state of a video for the signed-in account. */
class FavouredResponse(var count: Int = 0, var favoured: Boolean = false) : Serializable

/** How many coins the signed-in account gave a video. */
class CoinStateResponse(var multiply: Int = 0) : Serializable
