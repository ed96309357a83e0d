package com.xx.blbl.ui.view.exoplayer;

import android.view.View;

/**
 * One click listener class for two actions of the layout manager. Kind 0 opens the settings pane;
 * any other value closes it.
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
                MyPlayerControlViewLayoutManager.onSettingsButtonClick(manager, view);
                return;
            default:
                MyPlayerControlViewLayoutManager.onSettingsBackButtonClick(manager, view);
                return;
        }
    }
}
