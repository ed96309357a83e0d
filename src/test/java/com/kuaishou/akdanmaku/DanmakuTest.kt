/*
 * Checks pieces of the danmaku library: ScaleToAction moving an ActionComponent's scale toward a
 * target, an action giving up its pool and restarting after reset, the size and viewport factor
 * reported by f_2, and DanmakuRetainerDelegate passing calls on to a retainer. The actions are
 * driven by elapsed milliseconds passed to act, which returns true once the duration is reached.
 */
package com.kuaishou.akdanmaku

import android.graphics.PointF
import com.badlogic.gdx.utils.Pool
import com.kuaishou.akdanmaku.ecs.component.action.ActionComponent
import com.kuaishou.akdanmaku.ecs.component.action.ScaleToAction
import com.kuaishou.akdanmaku.layout.retainer.p_2
import com.kuaishou.akdanmaku.ui.a_2
import com.kuaishou.akdanmaku.ui.f_2
import danmaku.config.DanmakuConfig
import danmaku.model.DanmakuItem
import danmaku.retainer.DanmakuRetainerDelegate
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DanmakuTest {
    /**
     * Reaches the internal target setter from this test's package.
     */
    private fun ScaleToAction.target(target: ActionComponent?) = `setTarget$AkDanmaku_release`(target)

    @Test
    fun scaleToActionScalesFromTheTargetsScaleToTheEndOverItsDuration() {
        val target = ActionComponent().apply { scale.set(2f, 1f) }
        val action = ScaleToAction().apply { setScale(4f, 3f); duration = 100L; target(target) }
        // At 0 ms elapsed the target still holds its start scale of (2, 1).
        assertFalse(action.act(0L))
        assertEquals(PointF(2f, 1f), target.scale)
        assertFalse(action.act(25L))
        // After 25 of 100 ms, a quarter of the way: 2 + 0.25 × (4 − 2) = 2.5 and 1 + 0.25 × (3 −
        // 1) = 1.5.
        assertEquals(PointF(2.5f, 1.5f), target.scale)
        // 75 more ms reach the full 100, so act returns true and the scale lands on (4, 3).
        assertTrue(action.act(75L))
        assertEquals(PointF(4f, 3f), target.scale)
    }

    @Test
    fun actionHandsItsPoolOverOnceAndResetRestartsItsTiming() {
        val pool = object : Pool<ScaleToAction>() { override fun newObject() = ScaleToAction() }
        val action = ScaleToAction().apply { duration = 10L; `setPool$AkDanmaku_release`(pool) }
        // holdPool returns the pool once and null afterwards, so only one caller gets it.
        assertSame(pool, action.holdPool())
        assertNull(action.holdPool())
        assertTrue(action.act(10L))
        action.reset()
        // reset clears the elapsed time, so 5 of 10 ms is not finished.
        assertFalse(action.act(5L))
    }

    @Test
    fun displayerReportsItsSizeDensityAndViewportFactor() {
        val displayer = f_2().apply { c = 3f; setWidth(1920); setHeight(1080) }
        assertEquals(1920 to 1080, displayer.width to displayer.height)
        assertEquals(1 / 2.4f, displayer.viewportSizeFactor, 1e-6f)
    }

    @Test
    fun retainerDelegateForwardsEachCallAndReturnsTheLayoutFlag() {
        val calls = mutableListOf<String>()
        var placed = true
        val retainer = object : p_2 {
            override fun a(item: DanmakuItem) { calls += "add" }
            override fun b(item: DanmakuItem, time: Long, displayer: a_2, config: DanmakuConfig) = placed
            override fun clear() { calls += "clear" }
            override fun d(count: Int) { calls += "trim $count" }
        }
        // The lambda receives draw calls; the retainer object records the others.
        val delegate = DanmakuRetainerDelegate(retainer) { _, time, _, _ -> calls += "draw $time" }
        val item = DanmakuItem()
        delegate.add(item)
        assertTrue(delegate.update(item, 5L, f_2(), DanmakuConfig()))
        placed = false
        // update returns the retainer's b result, so it follows the placed flag.
        assertFalse(delegate.update(item, 6L, f_2(), DanmakuConfig()))
        delegate.draw(item, 7L, f_2(), DanmakuConfig())
        delegate.clear()
        delegate.trim(3)
        // The update calls leave no entry because the retainer's b records nothing; add, the draw
        // lambda, clear and trim each appear once, in call order.
        assertEquals(listOf("add", "draw 7", "clear", "trim 3"), calls)
    }
}
