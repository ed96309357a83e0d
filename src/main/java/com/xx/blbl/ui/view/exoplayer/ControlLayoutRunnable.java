package com.xx.blbl.ui.view.exoplayer;

/**
 * One Runnable class for several scheduled tasks of the layout manager. Kinds 0 to 5 show the bars,
 * hide them, hide them at once, open the settings pane, close it and focus play/pause; any other
 * value lays the pane out again.
 */
public final class ControlLayoutRunnable implements Runnable {
    public final int kind;
    public final MyPlayerControlViewLayoutManager manager;

    public ControlLayoutRunnable(MyPlayerControlViewLayoutManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MyPlayerControlViewLayoutManager.runShowAllBars(manager);
                return;
            case 1:
                MyPlayerControlViewLayoutManager.runHideAllBars(manager);
                return;
            case 2:
                MyPlayerControlViewLayoutManager.runHideImmediately(manager);
                return;
            case 3:
                MyPlayerControlViewLayoutManager.runShowOverflow(manager);
                return;
            case 4:
                MyPlayerControlViewLayoutManager.runHideOverflow(manager);
                return;
            case 5:
                MyPlayerControlViewLayoutManager.runFocusDefault(manager);
                return;
            default:
                MyPlayerControlViewLayoutManager.runRelayout(manager);
                return;
        }
    }
}
