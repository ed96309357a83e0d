package com.xx.blbl.network.response

import com.xx.blbl.model.video.VideoModel
import java.io.Serializable

/** One page of an uploader's videos; hasMore when later pages exist. */
class UserVideoListResponse(
    var list: ArrayList<VideoModel>? = null,
    var page: Int = 1,
    var hasMore: Boolean = false,
) : Serializable
