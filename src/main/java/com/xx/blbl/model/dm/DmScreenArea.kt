package com.xx.blbl.model.dm

/** Share of the screen danmaku may use (part); area is the saved "dmScreenArea". */
enum class DmScreenArea(val area: Int, val showName: String, val part: Float) {
    OneEighth(0, "1/8", 1 / 8f),
    OneSixth(1, "1/6", 1 / 6f),
    Quarter(2, "1/4", 1 / 4f),
    Half(3, "1/2", 1 / 2f),
    ThreeQuarter(4, "3/4", 3 / 4f),
    Full(5, "全屏", 1f),
}
