/*
 * A horizontal LinearLayout that setViewPager fills with one TextView tab per adapter page, each
 * titled from getPageTitle. Clicking a tab selects its page, and a page listener stores the
 * selected position and redraws. onDraw paints a bar under the child at that position. Text colour
 * and expand mode are read only while tabs are built, so their setters must run before
 * setViewPager, while the indicator colour can change at any time.
 */
package com.syrenor.allvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per pager page, with the selected tab underlined
 */
public class PagerSlidingTabStrip extends LinearLayout {
    private ViewPager pager;
    private Paint indicatorPaint = new Paint();
    private int indicatorHeight;
    private int textColor;
    private boolean shouldExpand;
    private int currentPosition;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);
        // Three density-independent pixels, which is 6 px at density 2.0.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    /**
     * Hand page changes on to that listener; call after setViewPager
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    /**
     * Make one tab per page of the pager and underline the selected one
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                invalidate();
            }
        });
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(textColor);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // With shouldExpand, each tab gets zero width and weight 1, so the tabs split the
            // strip equally; otherwise each tab is as wide as its text.
            addView(tab, shouldExpand
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Matches the underline to a pager that was not on page 0 when it was attached.
        currentPosition = pager.getCurrentItem();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(currentPosition);
        if (tab != null) {
            // The bar spans the tab's left and right edges across the bottom indicatorHeight
            // pixels. A position with no child gives null and no bar.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(),
                    getHeight(), indicatorPaint);
        }
    }
}
