/*
 * Holds display metrics that are assigned from outside. Density and dpi fields are read through
 * getters, and width and height also have setters. It reports a fixed top margin of zero and a
 * margin of 4, and derives a viewport factor from density alone.
 */
package com.kuaishou.akdanmaku.ui;

public final class f_2 implements a_2 {
    public float c;
    public int d;
    public int a;
    public int b;

    @Override
    public final float getAllMarginTop() {
        return 0.0f;
    }

    @Override
    public final float getDensity() {
        return this.c;
    }

    @Override
    public final int getDensityDpi() {
        return this.d;
    }

    @Override
    public final int getHeight() {
        return this.a;
    }

    @Override
    public final int getMargin() {
        return 4;
    }

    @Override
    public final float getViewportSizeFactor() {
        // Reciprocal of density minus 0.6. A density of 3.0 gives 1 / 2.4 ≈ 0.417.
        return 1 / (getDensity() - 0.6f);
    }

    @Override
    public final int getWidth() {
        return this.b;
    }

    @Override
    public final void setHeight(int height) {
        this.a = height;
    }

    @Override
    public final void setWidth(int width) {
        this.b = width;
    }
}
