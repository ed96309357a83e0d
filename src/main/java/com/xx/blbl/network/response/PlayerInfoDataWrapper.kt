package com.xx.blbl.network.response

import com.xx.blbl.model.subtitle.SubtitleInfoModel
import java.io.Serializable

/** Player info: the subtitles and, for an interactive video, its graph version. */
class PlayerInfoDataWrapper(
    var subtitle: SubtitleBlock? = null,
    var interaction: InteractionBlock? = null,
) : Serializable

class SubtitleBlock(var subtitles: List<SubtitleInfoModel>? = null) : Serializable

class InteractionBlock(var graph_version: String = "") : Serializable
