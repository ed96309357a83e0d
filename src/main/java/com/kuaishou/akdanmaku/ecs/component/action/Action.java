/*
 * Base class for timed actions that are taken from a pool and run on an ActionComponent. Each
 * instance keeps its target component, the pool it came from and a duration, and subclasses
 * advance it through act(delta). holdPool hands the pool reference out once. reset clears both
 * links so a recycled instance keeps no pool and no target.
 */
package com.kuaishou.akdanmaku.ecs.component.action;

import com.badlogic.gdx.utils.Pool;

public abstract class Action implements Pool.Poolable {
    private ActionComponent target;
    private Pool<?> pool;
    private long duration;

    public abstract boolean act(long delta);

    public final long getDuration() {
        return this.duration;
    }

    public final Pool<?> getPool$AkDanmaku_release() {
        return this.pool;
    }

    public ActionComponent getTarget$AkDanmaku_release() {
        return this.target;
    }

    /**
     * Returns the stored pool and nulls the field, so a second call returns null until setPool is
     * called again.
     */
    public final Pool<?> holdPool() {
        Pool<?> pool = this.pool;
        this.pool = null;
        return pool;
    }

    @Override
    public void reset() {
        this.pool = null;
        setTarget$AkDanmaku_release(null);
    }

    public void restart() {
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void setPool$AkDanmaku_release(Pool<?> pool) {
        this.pool = pool;
    }

    public void setTarget$AkDanmaku_release(ActionComponent actionComponent) {
        this.target = actionComponent;
    }
}
