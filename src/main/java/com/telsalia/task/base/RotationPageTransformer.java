package com.telsalia.task.base;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns and shrinks the pages beside the current one of a carousel, up to maxRotation degrees
 * and down to minScale.
 */
public class RotationPageTransformer implements ViewPager.PageTransformer {

    private final int maxRotation;
    private final float minScale;

    public RotationPageTransformer(int maxRotation, float minScale) {
        this.maxRotation = maxRotation;
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.max(-1, Math.min(1, position));
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight());
        page.setRotation(maxRotation * offset);
        float scale = 1 - (1 - minScale) * Math.abs(offset);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
