/*
 * Runs one of two deferred tasks chosen by kind: kind 0 toggles the controls for a
 * MyPlayerView.DoubleTapGestureListener target, and any other value updates progress on a
 * MyPlayerControlView target. The target is cast on each run, so it must match its kind.
 */
package com.xx.blbl.ui.view.exoplayer;

public final class PlayerViewRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public PlayerViewRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MyPlayerView.DoubleTapGestureListener.toggleControls((MyPlayerView.DoubleTapGestureListener) target);
                return;
            default:
                MyPlayerControlView.updateProgress((MyPlayerControlView) target);
                return;
        }
    }
}
