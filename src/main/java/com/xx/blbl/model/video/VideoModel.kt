/*
 * The video model shared across pages, with its uploader and counters as nested Serializable
 * classes; ids default to 0 and texts to null when absent.
 */
package com.xx.blbl.model.video

import java.io.Serializable

/** A video as the API and the pages pass it around. */
class VideoModel(
    var aid: Long = 0L,
    var bvid: String? = null,
    var cid: Long = 0L,
    var epid: Long = 0L,
    var sid: Long = 0L,
    var title: String? = null,
    var pic: String? = null,
    var redirect_url: String? = null,
    var owner: OwnerModel? = null,
    var stat: StatModel? = null,
    var pubdate: Long = 0L,
    var desc: String? = null,
    var duration: Long = 0L,
    /** Start position in ms. */
    var progress: Long = 0L,
) : Serializable

/**
 * mid is a String, the form that getUserVideos and getRelations send.
 */
class OwnerModel(
    var mid: String? = null,
    var name: String? = null,
    var face: String? = null,
) : Serializable

class StatModel(
    var view: Long = 0L,
    var danmaku: Long = 0L,
    var like: Long = 0L,
    var coin: Long = 0L,
    var favorite: Long = 0L,
    var reply: Long = 0L,
) : Serializable
