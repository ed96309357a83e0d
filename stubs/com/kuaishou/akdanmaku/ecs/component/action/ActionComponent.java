package com.kuaishou.akdanmaku.ecs.component.action;

import android.graphics.PointF;

/** Stand-in for the danmaku library's action component: the scale its actions change. */
public class ActionComponent {
    private final PointF scale = new PointF(1f, 1f);

    public PointF getScale() {
        return scale;
    }
}
