/*
 * Holds a play-address answer as Serializable classes. A DASH answer gives separate video and
 * audio track lists, plus a Dolby group and a single FLAC track, and each track lists its
 * addresses. A whole-file answer gives ordered segments instead.
 */
package com.xx.blbl.model.player

import java.io.Serializable

/** Play addresses: DASH tracks, or whole-file segments in durl. */
class PlayInfoModel(
    var quality: Int = 0,
    var accept_quality: List<Int>? = null,
    var dash: DashModel? = null,
    var durl: ArrayList<VideoSegmentModel>? = null,
) : Serializable

class DashModel(
    var duration: Long = 0L,
    var video: List<DashMediaModel>? = null,
    var audio: List<DashMediaModel>? = null,
    var dolby: DashAudioGroup? = null,
    var flac: DashFlacModel? = null,
) : Serializable

class DashAudioGroup(var audio: List<DashMediaModel>? = null) : Serializable

class DashFlacModel(var audio: DashMediaModel? = null) : Serializable

/**
 * For example, base_url null with backups "" and "b" gives just "b".
 */
class DashMediaModel(
    var id: Int = 0,
    var codecs: String = "",
    var base_url: String? = null,
    var backup_url: List<String>? = null,
    var bandwidth: Long = 0L,
) : Serializable {
    /** The main address first, then the backups; empty ones are left out. */
    fun playableURLs(): List<String> =
        (listOf(base_url) + (backup_url ?: emptyList())).filterNotNull().filter { it.isNotEmpty() }
}

class VideoSegmentModel(
    var order: Int = 0,
    var length: Long = 0L,
    var size: Long = 0L,
    var url: String? = null,
) : Serializable

/**
 * Both counts are kept as the strings the answer carries.
 */
class WatchingTotalNumberModel(var total: String? = null, var count: String? = null) : Serializable
