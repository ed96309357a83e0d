package com.xx.blbl.model.series

import com.xx.blbl.model.episode.EpisodeModel
import java.io.Serializable

/** A season (PGC) with its episodes. */
class EpisodesDetailModel(
    var season_id: Long = 0L,
    var title: String? = null,
    var type: Int = 0,
    var episodes: ArrayList<EpisodeModel>? = null,
) : Serializable
