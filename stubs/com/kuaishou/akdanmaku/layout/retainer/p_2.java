package com.kuaishou.akdanmaku.layout.retainer;

import com.kuaishou.akdanmaku.ui.a_2;

import danmaku.config.DanmakuConfig;
import danmaku.model.DanmakuItem;

/** Stand-in for the danmaku library's retainer: keeps the items on screen. */
public interface p_2 {
    void a(DanmakuItem item);

    /** Lays the item out at time; true when it has a place. */
    boolean b(DanmakuItem item, long time, a_2 displayer, DanmakuConfig config);

    void clear();

    void d(int count);
}
