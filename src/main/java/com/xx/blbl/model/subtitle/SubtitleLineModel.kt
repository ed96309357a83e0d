package com.xx.blbl.model.subtitle

import java.io.Serializable

/** One line of a subtitle file: shown from `from` to `to` (seconds). */
class SubtitleLineModel(
    var from: Double = 0.0,
    var to: Double = 0.0,
    var content: String? = null,
) : Serializable
