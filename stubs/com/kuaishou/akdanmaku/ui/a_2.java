package com.kuaishou.akdanmaku.ui;

/** Stand-in for the danmaku library's displayer: the size and density danmaku are laid out in. */
public interface a_2 {
    float getAllMarginTop();

    float getDensity();

    int getDensityDpi();

    int getHeight();

    int getMargin();

    float getViewportSizeFactor();

    int getWidth();

    void setHeight(int height);

    void setWidth(int width);
}
