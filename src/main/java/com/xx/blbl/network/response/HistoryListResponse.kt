/*
 * The data payload of a history page: a list of history videos.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.video.HistoryVideoModel
import java.io.Serializable

class HistoryListResponse(var list: ArrayList<HistoryVideoModel>? = null) : Serializable
