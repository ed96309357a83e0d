package com.xx.blbl.ui.view.exoplayer;

import android.animation.ValueAnimator;

/**
 * One update listener class for four animations of the layout manager. Kinds 0 to 2 map to the
 * first through third handler; any other value maps to the fourth.
 */
public final class ControlLayoutAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final MyPlayerControlViewLayoutManager manager;

    public ControlLayoutAnimatorListener(MyPlayerControlViewLayoutManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (kind) {
            case 0:
                MyPlayerControlViewLayoutManager.onFirstAnimationUpdate(manager, valueAnimator);
                return;
            case 1:
                MyPlayerControlViewLayoutManager.onSecondAnimationUpdate(manager, valueAnimator);
                return;
            case 2:
                MyPlayerControlViewLayoutManager.onThirdAnimationUpdate(manager, valueAnimator);
                return;
            default:
                MyPlayerControlViewLayoutManager.onFourthAnimationUpdate(manager, valueAnimator);
                return;
        }
    }
}
