package danmaku.model

import com.kuaishou.akdanmaku.data.state.c_2

/** Stand-in for the danmaku library's item: its state. */
class DanmakuItem {
    val state = c_2()
}
