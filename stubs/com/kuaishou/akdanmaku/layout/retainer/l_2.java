package com.kuaishou.akdanmaku.layout.retainer;

import com.kuaishou.akdanmaku.ui.a_2;

import danmaku.config.DanmakuConfig;
import danmaku.model.DanmakuItem;

/** Stand-in for the danmaku library's layouter: places an item for drawing. */
public interface l_2 {
    void b(DanmakuItem item, long time, a_2 displayer, DanmakuConfig config);
}
