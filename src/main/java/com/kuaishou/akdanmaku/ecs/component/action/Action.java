package com.kuaishou.akdanmaku.ecs.component.action;

import v1.l_2;
import v1.m_2;

public abstract class Action implements l_2 {
    private ActionComponent target;
    private m_2 pool;
    private long duration;

    public abstract boolean act(long delta);

    public final long getDuration() {
        return this.duration;
    }

    public final m_2 getPool$AkDanmaku_release() {
        return this.pool;
    }

    public ActionComponent getTarget$AkDanmaku_release() {
        return this.target;
    }

    /**
     * Hands the pool to the caller and clears it here, so this action no longer refers to it once
     * the call returns.
     */
    public final m_2 holdPool() {
        m_2 pool = this.pool;
        this.pool = null;
        return pool;
    }

    @Override // v1.l_2
    public void reset() {
        this.pool = null;
        setTarget$AkDanmaku_release(null);
    }

    public void restart() {
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void setPool$AkDanmaku_release(m_2 pool) {
        this.pool = pool;
    }

    public void setTarget$AkDanmaku_release(ActionComponent actionComponent) {
        this.target = actionComponent;
    }
}
