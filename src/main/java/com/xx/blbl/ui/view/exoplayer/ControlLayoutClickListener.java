package com.xx.blbl.ui.view.exoplayer;

import android.view.View;

/**
 * One click listener class for two actions of the layout manager. Kind 0 runs the first handler;
 * any other value runs the second.
 */
public final class ControlLayoutClickListener implements View.OnClickListener {
    public final int kind;
    public final MyPlayerControlViewLayoutManager manager;

    public ControlLayoutClickListener(MyPlayerControlViewLayoutManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                MyPlayerControlViewLayoutManager.handleFirstClick(manager, view);
                return;
            default:
                MyPlayerControlViewLayoutManager.handleSecondClick(manager, view);
                return;
        }
    }
}
