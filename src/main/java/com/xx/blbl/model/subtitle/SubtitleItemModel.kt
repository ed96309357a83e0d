package com.xx.blbl.model.subtitle

import java.io.Serializable

/** One line of a subtitle file's body: shown from `from` to `to` seconds. */
class SubtitleItemModel(
    var from: Double = 0.0,
    var to: Double = 0.0,
    var content: String? = null,
) : Serializable

/** A subtitle file: its lines in body. */
class SubtitleContentModel(var body: ArrayList<SubtitleItemModel>? = null) : Serializable
