/*
 * Adapts a retainer and a layouter to the DanmakuRetainer interface by forwarding each call with
 * its arguments unchanged. Adding, updating, clearing and trimming go to the retainer, and drawing
 * goes to the layouter. The delegate holds no state of its own beyond these two references.
 */
package danmaku.retainer

import com.kuaishou.akdanmaku.data.state.c_2
import com.kuaishou.akdanmaku.layout.retainer.l_2
import com.kuaishou.akdanmaku.layout.retainer.p_2
import danmaku.config.DanmakuConfig
import danmaku.model.DanmakuItem

class DanmakuRetainerDelegate(val retainer: p_2, val layouter: l_2) : DanmakuRetainer {

    override fun add(danmaku: DanmakuItem) {
        retainer.a(danmaku)
    }

    override fun draw(danmaku: DanmakuItem, time: Long, displayer: com.kuaishou.akdanmaku.ui.a_2, config: DanmakuConfig) {
        layouter.b(danmaku, time, displayer, config)
    }

    // Stores the retainer's result in the item's state (delegated property 5) and returns the state's flag
    override fun update(
        danmaku: DanmakuItem,
        time: Long,
        displayer: com.kuaishou.akdanmaku.ui.a_2,
        config: DanmakuConfig
    ) = retainer.b(danmaku, time, displayer, config).let {
        danmaku.state.apply {
            m.A(this, c_2.u[5], it)
        }.k
    }

    override fun clear() {
        retainer.clear()
    }

    /**
     * The count is passed on without any range check here.
     */
    override fun trim(count: Int) {
        retainer.d(count)
    }
}
