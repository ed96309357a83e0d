/*
 * Forwards a view's layout-change callback to one of two static handlers chosen by kind: kind 0
 * goes to MyPlayerControlView.handleLayoutChange, and any other value goes to
 * MyPlayerControlViewLayoutManager.onViewLayoutChanged.
 */
package com.xx.blbl.ui.view.exoplayer;

import android.view.View;

public final class LayoutChangeForwarder implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeForwarder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            case 0:
                // The target is cast on every callback, so a target whose class doesn't match its
                // kind throws ClassCastException here.
                MyPlayerControlView.handleLayoutChange((MyPlayerControlView) target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            default:
                MyPlayerControlViewLayoutManager.onViewLayoutChanged((MyPlayerControlViewLayoutManager) target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
        }
    }
}
