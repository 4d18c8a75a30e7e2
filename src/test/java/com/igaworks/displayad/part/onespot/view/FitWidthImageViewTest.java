/*
 * Measures a FitWidthImageView with an exact width and an at-most height, checking both the
 * measured size and what its size listener is told.
 */
package com.igaworks.displayad.part.onespot.view;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FitWidthImageViewTest {
    private final FitWidthImageView view = new FitWidthImageView(RuntimeEnvironment.getApplication());
    private String told = "";

    private String measure(int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void keepsTheDrawableRatioAndTellsTheListener() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(400, 300);
        view.setImageDrawable(drawable);
        view.setImageViewSizeListner((w, h) -> told = w + "x" + h);

        // A 400x300 drawable at width 1080 needs height 810, which is over the 600 limit, so the
        // height is capped at 600 and the width shrinks to 600*400/300 = 800.
        assertEquals("800x600", measure(1080, 600));
        assertEquals("800x600", told);
        assertEquals("1080x810", measure(1080, 1000));
        assertEquals("1080x810", told);
    }

    @Test
    public void withoutDrawableMeasuresAsImageView() {
        view.setImageViewSizeListner((w, h) -> told = w + "x" + h);
        // Without a drawable the height comes out 0 and the listener is never called, so told
        // keeps its empty starting value.
        assertEquals("1080x0", measure(1080, 600));
        assertEquals("", told);
    }
}
