package com.xx.blbl.model.video

import java.io.Serializable

/** One page (part) of a video. */
class VideoPvModel(
    var cid: Long = 0L,
    var page: Int = 0,
    var part: String? = null,
) : Serializable
