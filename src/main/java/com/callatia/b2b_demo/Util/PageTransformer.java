/*
 * Animates ViewPager pages in one of four styles chosen at construction. ViewPager calls
 * transformPage for each visible page with its position: 0 when centred, -1 one page to the left
 * and 1 one page to the right. The chosen style turns that position into a rotation, or into
 * alpha, horizontal offset and scale.
 */
package com.callatia.b2b_demo.Util;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PageTransformer implements ViewPager.PageTransformer {

    private final PageTransformType style;

    public PageTransformer(PageTransformType type) {
        style = type;
    }

    @Override
    public void transformPage(View view, float position) {
        float alpha = 1;
        float translationX = 0;
        float scale = 1;

        switch (style) {
            case FLOW:
                // FLOW only turns the page about its vertical axis, 15 degrees at position -0.5,
                // and it returns before the shared setters below.
                view.setRotationY(position * -30f);
                return;
            case DEPTH:
                // Only the page entering from the right is changed. For example, position 0.5
                // gives alpha 0.5, scale 0.875 and a shift left of half the width, which holds the
                // page in place while it shrinks.
                if (position > 0 && position < 1) {
                    alpha = 1 - position;
                    translationX = view.getWidth() * -position;
                    scale = 0.75f + (1 - Math.abs(position)) * 0.25f;
                }
                break;
            case SLIDE_OVER:
                if (position < 0 && position > -1) {
                    alpha = Math.max(1 - Math.abs(position), 0.35f);
                    float width = -view.getWidth();
                    // translationX is 0 and width is negative here, so this always takes position
                    // * width. At position -0.5 with a 400 px page that is 200 px, with scale
                    // 0.925 and alpha 0.5.
                    translationX = translationX > width ? position * width : translationX;
                    scale = 0.85f + (Math.abs(1 - Math.abs(position)) * (1 - 0.85f));
                }
                break;
            case ZOOM:
                if (position >= -1 && position <= 1) {
                    // Scale never drops below 0.85, and alpha runs from 0.5 at that scale to 1 at
                    // full size. Position 0.1 gives scale 0.9 and alpha about 0.67, and beyond
                    // ±0.15 the page stays at 0.85 and 0.5.
                    scale = Math.max(0.85f, 1 - Math.abs(position));

                    float vertMargin = view.getHeight() * (1 - scale) / 2;
                    float horzMargin = view.getWidth() * (1 - scale) / 2;

                    translationX = position < 0 ?
                            horzMargin - vertMargin / 2 : -horzMargin + vertMargin / 2;

                    alpha = 0.5f + (scale - 0.85f) / (1 - 0.85f) * 0.5f;

                }
                break;
        }
        // Pages outside a style's range arrive here with identity values, which clears anything
        // set at an earlier position.
        view.setAlpha(alpha);
        view.setTranslationX(translationX);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public enum PageTransformType {
        FLOW,
        DEPTH,
        ZOOM,
        SLIDE_OVER,
    }

}
