/*
 * A detail answer: the viewed video's fields, its uploader season, and related videos as plain
 * VideoModels.
 */
package com.xx.blbl.model.video.detail

import com.xx.blbl.model.series.UgcSeriesModel
import com.xx.blbl.model.video.OwnerModel
import com.xx.blbl.model.video.StatModel
import com.xx.blbl.model.video.VideoModel
import java.io.Serializable

/** A video's detail answer: its view data and the related videos. */
class VideoDetailModel(
    var view: VideoViewModel? = null,
    var related: ArrayList<VideoModel>? = null,
) : Serializable

/**
 * Fields the answer lacks keep their defaults: 0 for numbers, null otherwise.
 */
class VideoViewModel(
    var aid: Long = 0L,
    var bvid: String? = null,
    var title: String? = null,
    var owner: OwnerModel? = null,
    var stat: StatModel? = null,
    var pubdate: Long = 0L,
    var desc: String? = null,
    var ugc_season: UgcSeriesModel? = null,
) : Serializable
