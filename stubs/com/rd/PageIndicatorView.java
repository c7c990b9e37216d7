// Stand-in for com.rd.PageIndicatorView (PageIndicatorView library, not served): a row of dots, one a page of the ViewPager it follows, the current one dark.
package com.rd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lorlevia.yoyostatus.R;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private final int pagerId;
    private ViewPager pager;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius and spacing are fixed here and only piv_viewPager is read, unlike the library,
        // which also takes radius, padding and colour attributes.
        radius = 3 * getResources().getDisplayMetrics().density;
        spacing = 8 * getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView);
        pagerId = a.getResourceId(R.styleable.PageIndicatorView_piv_viewPager, 0);
        a.recycle();
    }

    /** Follows the ViewPager that app:piv_viewPager names. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        pager = (ViewPager) getRootView().findViewById(pagerId);
        if (pager != null) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    requestLayout();
                    invalidate();
                }
            });
        }
    }

    private int count() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = count();
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        int selection = pager == null ? 0 : pager.getCurrentItem();
        float x = (getWidth() - (count * 2 * radius + Math.max(0, count - 1) * spacing)) / 2 + radius;
        for (int i = 0; i < count; i++) {
            // Fixed grey shades and an instant switch here, where the library uses its colour
            // attributes and animates the move.
            paint.setColor(i == selection ? 0xFF666666 : 0xFFCCCCCC);
            canvas.drawCircle(x + i * (2 * radius + spacing), getHeight() / 2f, radius, paint);
        }
    }
}
