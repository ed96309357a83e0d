package com.xx.blbl.model.video.quality

/** Video qualities by their API code; codes above 64 need VIP, above 80 are capped for non-VIP. */
enum class VideoQuality(val code: Int, val showName: String) {
    Q720P(64, "720P"),
    Q1080P(80, "1080P"),
    Q1080PLUS(112, "1080P+"),
    Q1080P60(116, "1080P60"),
    Q4K(120, "4K"),
    HDR(125, "HDR"),
    Dolby(126, "杜比视界"),
    Q8K(127, "8K"),
}
