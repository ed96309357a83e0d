/*
 * Declares adding, drawing, updating, clearing and trimming danmaku items.
 */
package danmaku.retainer

import com.kuaishou.akdanmaku.ui.a_2
import danmaku.config.DanmakuConfig
import danmaku.model.DanmakuItem

/** Stand-in for the danmaku library's retainer interface. */
interface DanmakuRetainer {
    fun add(danmaku: DanmakuItem)

    fun draw(danmaku: DanmakuItem, time: Long, displayer: a_2, config: DanmakuConfig)

    fun update(danmaku: DanmakuItem, time: Long, displayer: a_2, config: DanmakuConfig): Boolean

    fun clear()

    fun trim(count: Int)
}
