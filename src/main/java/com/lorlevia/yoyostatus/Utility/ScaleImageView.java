/*
 * An image view that sizes itself from its drawable's aspect ratio when one measured dimension is
 * zero, and measures to zero when there is no drawable.
 */
package com.lorlevia.yoyostatus.Utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ScaleImageView extends AppCompatImageView {

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();

            if (d == null) {
                setMeasuredDimension(0, 0);
            } else {
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(heightMeasureSpec);

                // For example, width 300 with height 0 and a 400x200 drawable gives 300x150; a
                // zero width is derived from the height the same way; if both are zero or both are
                // nonzero, the sizes are used as given.
                if (h == 0 && w == 0)
                    setMeasuredDimension(w, h);
                else if (h == 0)
                    setMeasuredDimension(w, w * d.getIntrinsicHeight() / d.getIntrinsicWidth());
                else if (w == 0)
                    setMeasuredDimension(h * d.getIntrinsicWidth() / d.getIntrinsicHeight(), h);
                else
                    setMeasuredDimension(w, h);
            }
        } catch (Exception ev) {
            // If measuring throws, for instance through integer division by an intrinsic size of
            // 0, the normal ImageView measurement is used instead.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }
    }
}
