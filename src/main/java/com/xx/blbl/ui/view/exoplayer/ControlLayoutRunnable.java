package com.xx.blbl.ui.view.exoplayer;

/**
 * One Runnable class for several scheduled tasks of the layout manager. Kinds 0 to 5 run the first
 * through sixth task; any other value runs the seventh.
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
                MyPlayerControlViewLayoutManager.runScheduledFirst(manager);
                return;
            case 1:
                MyPlayerControlViewLayoutManager.runScheduledSecond(manager);
                return;
            case 2:
                MyPlayerControlViewLayoutManager.runScheduledThird(manager);
                return;
            case 3:
                MyPlayerControlViewLayoutManager.runScheduledFourth(manager);
                return;
            case 4:
                MyPlayerControlViewLayoutManager.runScheduledFifth(manager);
                return;
            case 5:
                MyPlayerControlViewLayoutManager.runScheduledSixth(manager);
                return;
            default:
                MyPlayerControlViewLayoutManager.runScheduledSeventh(manager);
                return;
        }
    }
}
