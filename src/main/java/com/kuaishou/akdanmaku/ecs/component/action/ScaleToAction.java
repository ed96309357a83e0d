/*
 * Scale action that moves a target component's scale from its current value toward an end value.
 * start() records the target's scale as the starting point, and update(progress) writes the
 * interpolated x and y back into that same PointF. Start and end values default to 1.0.
 */
package com.kuaishou.akdanmaku.ecs.component.action;

import android.graphics.PointF;

public final class ScaleToAction extends TemporalAction {
    private float startX = 1.0f;
    private float startY = 1.0f;
    private float endX = 1.0f;
    private float endY = 1.0f;

    public ScaleToAction() {
    }

    public final float getEndX() {
        return this.endX;
    }

    public final float getEndY() {
        return this.endY;
    }

    public final float getStartX() {
        return this.startX;
    }

    public final float getStartY() {
        return this.startY;
    }

    public final void setEndX(float endX) {
        this.endX = endX;
    }

    public final void setEndY(float endY) {
        this.endY = endY;
    }

    public final void setScale(float scale) {
        this.endX = scale;
        this.endY = scale;
    }

    public final void setScale(float endX, float endY) {
        this.endX = endX;
        this.endY = endY;
    }

    public final void setStartX(float startX) {
        this.startX = startX;
    }

    public final void setStartY(float startY) {
        this.startY = startY;
    }

    @Override
    public void start() {
        // When there is no target, or it has no scale, the start falls back to 1.0 on that axis.
        ActionComponent targetForX = getTarget$AkDanmaku_release();
        PointF scale = targetForX != null ? targetForX.getScale() : null;
        this.startX = scale != null ? scale.x : 1.0f;
        ActionComponent targetForY = getTarget$AkDanmaku_release();
        PointF scale2 = targetForY != null ? targetForY.getScale() : null;
        this.startY = scale2 != null ? scale2.y : 1.0f;
    }

    @Override
    public void update(float progress) {
        float newY;
        float newX;
        // Progress 0 and 1 take the stored endpoints exactly, so the final frame lands on endX and
        // endY without float rounding error.
        if (progress == 0.0f) {
            newX = this.startX;
            newY = this.startY;
        } else if (progress == 1.0f) {
            newX = this.endX;
            newY = this.endY;
        } else {
            // Linear interpolation per axis. For example, start 1.0, end 2.0 and progress 0.25
            // give 1.0 + 1.0 * 0.25 = 1.25.
            newX = this.startX + (this.endX - this.startX) * progress;
            newY = this.startY + (this.endY - this.startY) * progress;
        }
        ActionComponent target = getTarget$AkDanmaku_release();
        PointF scale = target != null ? target.getScale() : null;
        // Without a target or scale, the computed values are dropped and nothing is written.
        if (scale != null) {
            scale.set(newX, newY);
        }
    }
}
