package danmaku.model

import com.kuaishou.akdanmaku.data.state.c_2

/** Stand-in for the danmaku library's item: its text, its time in the video and its state. */
class DanmakuItem(val text: String = "", val timeMs: Long = 0L) {
    val state = c_2()
}
