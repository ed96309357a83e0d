package com.kuaishou.akdanmaku.ecs.component.action;

/**
 * Stand-in for the danmaku library's timed action: start() once, then update(progress) from 0 to
 * 1 over the duration.
 */
public abstract class TemporalAction extends Action {
    private long time;
    private boolean began;

    /** Advances by delta ms; true once the duration has passed. */
    @Override
    public boolean act(long delta) {
        if (!began) {
            began = true;
            start();
        }
        time += delta;
        boolean complete = time >= getDuration();
        update(complete || getDuration() <= 0 ? 1f : (float) time / getDuration());
        return complete;
    }

    @Override
    public void restart() {
        time = 0;
        began = false;
    }

    @Override
    public void reset() {
        super.reset();
        restart();
    }

    public void start() {
    }

    public abstract void update(float progress);
}
