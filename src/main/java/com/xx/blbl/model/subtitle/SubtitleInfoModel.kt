package com.xx.blbl.model.subtitle

import java.io.Serializable

/**
 * One subtitle track of a video, with its file's address.
 */
class SubtitleInfoModel(
    var id: Long = 0L,
    var lan: String? = null,
    var lan_doc: String? = null,
    var subtitle_url: String? = null,
) : Serializable
