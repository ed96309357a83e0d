/*
 * A UGC season as nested Serializable classes: the season holds sections, each section holds
 * episodes, and each episode names its video by aid, bvid and cid.
 */
package com.xx.blbl.model.series

import java.io.Serializable

/** An uploader's season: sections of episodes. */
class UgcSeriesModel(
    var id: Long = 0L,
    var title: String? = null,
    var sections: List<UgcSectionModel>? = null,
) : Serializable

class UgcSectionModel(
    var title: String? = null,
    var episodes: List<UgcEpisodeModel>? = null,
) : Serializable

class UgcEpisodeModel(
    var aid: Long = 0L,
    var bvid: String? = null,
    var cid: Long = 0L,
    var title: String? = null,
) : Serializable
