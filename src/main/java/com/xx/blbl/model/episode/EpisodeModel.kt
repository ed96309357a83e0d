/*
 * One season episode: its id plus its video's aid, bvid and cid.
 */
package com.xx.blbl.model.episode

import java.io.Serializable

class EpisodeModel(
    var id: Long = 0L,
    var aid: Long = 0L,
    var bvid: String? = null,
    var cid: Long = 0L,
    var title: String? = null,
) : Serializable
