package com.xx.blbl.ui.view.exoplayer;

import android.animation.ValueAnimator;

/**
 * One update listener class for four animations of the layout manager. Kinds 0 to 2 map to the
 * bars' fade in, their fade out and the settings pane's slide in; any other value to its slide out.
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
                MyPlayerControlViewLayoutManager.onShowAnimationUpdate(manager, valueAnimator);
                return;
            case 1:
                MyPlayerControlViewLayoutManager.onHideAnimationUpdate(manager, valueAnimator);
                return;
            case 2:
                MyPlayerControlViewLayoutManager.onOverflowShowAnimationUpdate(manager, valueAnimator);
                return;
            default:
                MyPlayerControlViewLayoutManager.onOverflowHideAnimationUpdate(manager, valueAnimator);
                return;
        }
    }
}
