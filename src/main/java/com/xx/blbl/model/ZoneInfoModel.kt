package com.xx.blbl.model

import java.io.Serializable

/** One zone's state from the zone info answer. */
class ZoneInfoModel(
    var state: Int = 0,
    var zoneName: String? = null,
    var timeExecute: Long = 0L,
    var timeLock: Long = 0L,
    var eta: Long = 0L,
    var dataTag: String? = null,
) : Serializable
