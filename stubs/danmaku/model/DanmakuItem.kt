package danmaku.model

import com.kuaishou.akdanmaku.data.state.c_2

/**
 * Stand-in for the danmaku library's item: its text, its time in the video, its mode (1 to 3
 * scroll, 4 bottom, 5 top), colour (RGB) and weight, and its state. An item with no weight of its
 * own (a chat line) has the highest one.
 */
class DanmakuItem @JvmOverloads constructor(
    val text: String = "",
    val timeMs: Long = 0L,
    val mode: Int = MODE_SCROLL,
    val color: Int = WHITE,
    val weight: Int = 10,
) {
    val state = c_2()

    companion object {
        const val MODE_SCROLL = 1
        const val MODE_BOTTOM = 4
        const val MODE_TOP = 5
        const val WHITE = 0xFFFFFF
    }
}
