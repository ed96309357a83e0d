package com.xx.blbl.ui.view.exoplayer

import android.animation.ValueAnimator
import android.view.View

/** Shows and hides the control view's bars and its overflow settings. */
class MyPlayerControlViewLayoutManager(val controlView: MyPlayerControlView) {

    companion object {
        @JvmStatic fun handleFirstClick(manager: MyPlayerControlViewLayoutManager, view: View): Unit = TODO("player view")
        @JvmStatic fun handleSecondClick(manager: MyPlayerControlViewLayoutManager, view: View): Unit = TODO("player view")
        @JvmStatic fun onViewLayoutChanged(manager: MyPlayerControlViewLayoutManager, v: View, left: Int, top: Int, right: Int, bottom: Int,
                                           oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int): Unit = TODO("player view")
        @JvmStatic fun onFirstAnimationUpdate(manager: MyPlayerControlViewLayoutManager, animator: ValueAnimator): Unit = TODO("player view")
        @JvmStatic fun onSecondAnimationUpdate(manager: MyPlayerControlViewLayoutManager, animator: ValueAnimator): Unit = TODO("player view")
        @JvmStatic fun onThirdAnimationUpdate(manager: MyPlayerControlViewLayoutManager, animator: ValueAnimator): Unit = TODO("player view")
        @JvmStatic fun onFourthAnimationUpdate(manager: MyPlayerControlViewLayoutManager, animator: ValueAnimator): Unit = TODO("player view")
        @JvmStatic fun runScheduledFirst(manager: MyPlayerControlViewLayoutManager): Unit = TODO("player view")
        @JvmStatic fun runScheduledSecond(manager: MyPlayerControlViewLayoutManager): Unit = TODO("player view")
        @JvmStatic fun runScheduledThird(manager: MyPlayerControlViewLayoutManager): Unit = TODO("player view")
        @JvmStatic fun runScheduledFourth(manager: MyPlayerControlViewLayoutManager): Unit = TODO("player view")
        @JvmStatic fun runScheduledFifth(manager: MyPlayerControlViewLayoutManager): Unit = TODO("player view")
        @JvmStatic fun runScheduledSixth(manager: MyPlayerControlViewLayoutManager): Unit = TODO("player view")
        @JvmStatic fun runScheduledSeventh(manager: MyPlayerControlViewLayoutManager): Unit = TODO("player view")
    }
}
