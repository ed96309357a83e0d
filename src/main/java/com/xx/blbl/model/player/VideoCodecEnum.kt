package com.xx.blbl.model.player

/** Video codecs: code is the saved setting, value the codec string prefix of a DASH track. */
enum class VideoCodecEnum(val code: Int, val value: String, val showName: String) {
    AVC(0, "avc", "AVC"),
    HEVC(1, "hev", "HEVC"),
    HVC1(2, "hvc", "HVC1"),
    HEVCDolbyVision(3, "dvh", "杜比视界"),
}
