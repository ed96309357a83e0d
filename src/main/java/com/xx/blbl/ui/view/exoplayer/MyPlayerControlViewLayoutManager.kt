package com.xx.blbl.ui.view.exoplayer

import android.animation.ValueAnimator
import android.view.View
import kotlin.math.max

/**
 * Shows and hides the control view's bars (a fade; they hide after [timeoutMs] with no key or
 * click) and its overflow settings pane (a slide in from the right, a third of the view wide).
 */
class MyPlayerControlViewLayoutManager(val controlView: MyPlayerControlView) {

    var timeoutMs = 5000L
    var isShown = false
        private set
    var isOverflowShown = false
        private set
    private val showAnimator = animator(0)
    private val hideAnimator = animator(1)
    private val overflowShowAnimator = animator(2)
    private val overflowHideAnimator = animator(3)
    private val showAllBars = ControlLayoutRunnable(this, 0)
    private val hideAllBars = ControlLayoutRunnable(this, 1)
    private val hideImmediately = ControlLayoutRunnable(this, 2)
    private val showOverflow = ControlLayoutRunnable(this, 3)
    private val hideOverflow = ControlLayoutRunnable(this, 4)
    private val focusDefault = ControlLayoutRunnable(this, 5)
    private val relayout = ControlLayoutRunnable(this, 6)

    init {
        controlView.settingsButton.setOnClickListener(ControlLayoutClickListener(this, 0))
        controlView.settingsBackButton.setOnClickListener(ControlLayoutClickListener(this, 1))
        controlView.addOnLayoutChangeListener(LayoutChangeForwarder(this, 1))
    }

    private fun animator(kind: Int) = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = ANIMATION_MS
        addUpdateListener(ControlLayoutAnimatorListener(this@MyPlayerControlViewLayoutManager, kind))
    }

    fun show() = showAllBars.run()

    fun hide() = hideAllBars.run()

    fun hideNow() = hideImmediately.run()

    fun showOverflow() = showOverflow.run()

    fun hideOverflow() = hideOverflow.run()

    /** Starts the hide timeout again; it does not run while the settings pane is open. */
    fun resetHideTimer() {
        controlView.removeCallbacks(hideAllBars)
        if (isShown && !isOverflowShown && timeoutMs > 0) controlView.postDelayed(hideAllBars, timeoutMs)
    }

    private fun paneWidth(): Float = max(controlView.settingsPane.width, controlView.settingsPane.layoutParams.width).toFloat()

    /** Hides the bars and the pane at once, handing focus back to the player view. */
    private fun finishHide() {
        (controlView.parent as? View)?.requestFocus()
        controlView.visibility = View.GONE
        controlView.settingsPane.visibility = View.GONE
        isOverflowShown = false
        controlView.settingView.showGroups()
    }

    companion object {
        const val ANIMATION_MS = 250L

        @JvmStatic fun onSettingsButtonClick(manager: MyPlayerControlViewLayoutManager, view: View) = manager.showOverflow()

        @JvmStatic fun onSettingsBackButtonClick(manager: MyPlayerControlViewLayoutManager, view: View) = manager.hideOverflow()

        @JvmStatic fun onViewLayoutChanged(manager: MyPlayerControlViewLayoutManager, v: View, left: Int, top: Int, right: Int, bottom: Int,
                                           oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            if (right - left != oldRight - oldLeft) manager.controlView.post(manager.relayout)
        }

        /** Fades the bars in. */
        @JvmStatic fun onShowAnimationUpdate(manager: MyPlayerControlViewLayoutManager, animator: ValueAnimator) {
            manager.controlView.alpha = animator.animatedValue as Float
        }

        /** Fades the bars out; at the end they are gone. */
        @JvmStatic fun onHideAnimationUpdate(manager: MyPlayerControlViewLayoutManager, animator: ValueAnimator) {
            manager.controlView.alpha = 1f - animator.animatedValue as Float
            if (animator.animatedFraction >= 1f) manager.finishHide()
        }

        /** Slides the settings pane in from the right. */
        @JvmStatic fun onOverflowShowAnimationUpdate(manager: MyPlayerControlViewLayoutManager, animator: ValueAnimator) {
            manager.controlView.settingsPane.translationX = (1f - animator.animatedValue as Float) * manager.paneWidth()
        }

        /** Slides the settings pane out to the right; at the end it is gone. */
        @JvmStatic fun onOverflowHideAnimationUpdate(manager: MyPlayerControlViewLayoutManager, animator: ValueAnimator) {
            val pane = manager.controlView.settingsPane
            pane.translationX = animator.animatedValue as Float * manager.paneWidth()
            if (animator.animatedFraction >= 1f) {
                pane.visibility = View.GONE
                pane.translationX = 0f
            }
        }

        /** Shows the bars and starts the hide timeout. */
        @JvmStatic fun runShowAllBars(manager: MyPlayerControlViewLayoutManager) {
            val view = manager.controlView
            if (!manager.isShown) {
                manager.isShown = true
                manager.hideAnimator.cancel()
                view.visibility = View.VISIBLE
                manager.showAnimator.start()
                view.post(manager.focusDefault)
                MyPlayerControlView.updateProgress(view)
            }
            manager.resetHideTimer()
        }

        /** The timeout: fades the bars out. */
        @JvmStatic fun runHideAllBars(manager: MyPlayerControlViewLayoutManager) {
            manager.controlView.removeCallbacks(manager.hideAllBars)
            if (!manager.isShown) return
            manager.isShown = false
            manager.showAnimator.cancel()
            manager.hideAnimator.start()
        }

        /** Hides the bars with no fade. */
        @JvmStatic fun runHideImmediately(manager: MyPlayerControlViewLayoutManager) {
            manager.controlView.removeCallbacks(manager.hideAllBars)
            for (a in arrayOf(manager.showAnimator, manager.hideAnimator, manager.overflowShowAnimator, manager.overflowHideAnimator)) a.cancel()
            manager.isShown = false
            manager.finishHide()
        }

        /** Opens the settings pane on its groups and focuses it; the bars stay while it is open. */
        @JvmStatic fun runShowOverflow(manager: MyPlayerControlViewLayoutManager) {
            if (manager.isOverflowShown) return
            manager.isOverflowShown = true
            manager.controlView.removeCallbacks(manager.hideAllBars)
            manager.overflowHideAnimator.cancel()
            manager.controlView.settingsPane.visibility = View.VISIBLE
            manager.controlView.settingView.showGroups()
            manager.overflowShowAnimator.start()
        }

        /** Closes the settings pane, focuses the settings button and restarts the timeout. */
        @JvmStatic fun runHideOverflow(manager: MyPlayerControlViewLayoutManager) {
            if (!manager.isOverflowShown) return
            manager.isOverflowShown = false
            manager.overflowShowAnimator.cancel()
            manager.overflowHideAnimator.start()
            manager.controlView.settingsButton.requestFocus()
            manager.resetHideTimer()
        }

        /** Focuses play/pause when the shown controls hold no focus. */
        @JvmStatic fun runFocusDefault(manager: MyPlayerControlViewLayoutManager) {
            if (manager.isShown && !manager.controlView.hasFocus()) manager.controlView.playPauseButton.requestFocus()
        }

        /** The control view's width changed: the settings pane takes a third of it, at least 240 px. */
        @JvmStatic fun runRelayout(manager: MyPlayerControlViewLayoutManager) {
            val pane = manager.controlView.settingsPane
            val lp = pane.layoutParams
            lp.width = max(manager.controlView.width / 3, 240)
            pane.layoutParams = lp
        }
    }
}
