package com.xx.blbl.model.live

/** Live stream qualities by their API code. */
enum class LiveQuality(val code: Int, val showName: String) {
    Fluent(80, "流畅"),
    StandardDefinition(150, "高清"),
    HighDefinition(10000, "原画"),
}
