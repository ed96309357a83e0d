package com.xx.blbl.ui.view.exoplayer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import com.kuaishou.akdanmaku.ui.f_2
import danmaku.config.DanmakuConfig
import danmaku.model.DanmakuItem
import kotlin.math.max

/**
 * Stand-in for the danmaku library's player, which no registry serves: it keeps the loaded items
 * that [filter] lets through in time order and draws each one from its time: a scrolling item
 * crosses from the right edge to the left in [scrollMs] of play time, a top or bottom one stays
 * centred at the top or bottom for [SHOW_MS]; one row per item in turn. Its clock follows start,
 * pause, seek and the playback speed. Sizes come from the f_2 displayer; text size, alpha and the
 * part of the screen it may use come from [config]; items keep their colour when [colorful].
 */
class DanmakuLayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    val displayer = f_2().apply {
        c = resources.displayMetrics.density
        d = resources.displayMetrics.densityDpi
    }
    val config = DanmakuConfig()
    var filter: (DanmakuItem) -> Boolean = { true }
    var colorful = true
    var scrollMs = SHOW_MS
    var isPlaying = false
        private set
    private var items: List<DanmakuItem> = emptyList()
    private var basePosition = 0L
    private var baseTime = 0L
    private var speed = 1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        setShadowLayer(2f, 1f, 1f, Color.BLACK)
    }

    /** The play position in ms that the layer shows. */
    val position: Long
        get() = if (isPlaying) basePosition + ((SystemClock.uptimeMillis() - baseTime) * speed).toLong() else basePosition

    /** Drops the items and stops at position 0. */
    fun reset() {
        items = emptyList()
        isPlaying = false
        basePosition = 0L
        invalidate()
    }

    fun setItems(list: List<DanmakuItem>) {
        items = list.filter(filter).sortedBy { it.timeMs }
        invalidate()
    }

    fun start() {
        if (isPlaying) return
        baseTime = SystemClock.uptimeMillis()
        isPlaying = true
        invalidate()
    }

    fun pause() {
        basePosition = position
        isPlaying = false
        invalidate()
    }

    fun seekTo(positionMs: Long) {
        basePosition = positionMs
        baseTime = SystemClock.uptimeMillis()
        invalidate()
    }

    fun setSpeed(value: Float) {
        basePosition = position
        baseTime = SystemClock.uptimeMillis()
        speed = value
    }

    /** The items on screen at the current position. */
    fun visibleItems(): List<DanmakuItem> = position.let { pos -> items.filter { pos - it.timeMs in 0 until showMs(it) } }

    /** Top and bottom items stay in place. */
    private fun DanmakuItem.fixed() = mode == DanmakuItem.MODE_TOP || mode == DanmakuItem.MODE_BOTTOM

    private fun showMs(item: DanmakuItem) = if (item.fixed()) SHOW_MS else scrollMs

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        displayer.width = w
        displayer.height = h
    }

    override fun onDraw(canvas: Canvas) {
        val pos = position
        paint.textSize = TEXT_SIZE_DP * displayer.density * config.textSizeScale
        val line = paint.textSize + displayer.margin * displayer.density
        val rows = max(1, (displayer.height * config.screenPart / line).toInt())
        val width = displayer.width.toFloat()
        items.forEachIndexed { i, item ->
            val age = pos - item.timeMs
            if (age !in 0 until showMs(item)) return@forEachIndexed
            paint.color = if (colorful) item.color or Color.BLACK else Color.WHITE // RGB made opaque
            paint.alpha = (config.alpha * 255).toInt()
            val textWidth = paint.measureText(item.text)
            val x = if (item.fixed()) (width - textWidth) / 2 else width - (width + textWidth) * age / scrollMs
            val y = if (item.mode == DanmakuItem.MODE_BOTTOM) displayer.height - line * (i % rows) - displayer.margin * displayer.density
            else displayer.allMarginTop + line * (i % rows + 1)
            canvas.drawText(item.text, x, y, paint)
        }
        if (isPlaying) postInvalidateOnAnimation()
    }

    companion object {
        const val SHOW_MS = 8000L
        const val TEXT_SIZE_DP = 22f
    }
}
