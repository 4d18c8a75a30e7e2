/*
 * Sizes the image to the width it is offered and keeps the drawable's aspect ratio, shrinking the
 * width instead when the height would not fit. It reports each positive measured size to an
 * optional listener. Without a drawable it measures like a plain ImageView.
 */
package com.igaworks.displayad.part.onespot.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FitWidthImageView extends ImageView {
    public FitWidthImageView(Context context) {
        super(context);
    }

    public FitWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            int width = View.MeasureSpec.getSize(widthMeasureSpec);

            // Get height according to the available width
            int height = (int) Math.ceil((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());

            // If height is too much for the available space, change the width
            if (height > maxHeight) {
                // Worked example: a 200x100 drawable offered width 1000 and height 300 first gets
                // height ceil(1000*100/200)=500. That exceeds 300, so the width becomes
                // ceil(300*200/100)=600 and the height 300.
                width = (int) Math.ceil((float) maxHeight * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());
                height = maxHeight;
            }
            setMeasuredDimension(width, height);

            // This fires on every measure pass that gives positive sizes, not only when they
            // change, so the listener can get the same values more than once.
            if (listener != null && width > 0 && height > 0) {
                listener.onSizeChanged(width, height);
            }
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    private OnSizeChangedListener listener;

    public void setImageViewSizeListner(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSizeChangedListener {
        public void onSizeChanged(int w, int h);
    }
}
