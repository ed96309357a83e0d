/*
 * A history entry and its nested record; HistoryVideoConverter takes oid as the aid and prefers
 * the entry's bvid over the record's.
 */
package com.xx.blbl.model.video

import java.io.Serializable

/** One watch-history entry; progress is in seconds. */
class HistoryVideoModel(
    var bvid: String? = null,
    var title: String? = null,
    var uri: String? = null,
    var progress: Long = 0L,
    var history: HistoryModel? = null,
) : Serializable

class HistoryModel(
    var oid: Long = 0L,
    var bvid: String? = null,
    var cid: Long = 0L,
    var epid: Long = 0L,
    var business: String? = null,
) : Serializable
