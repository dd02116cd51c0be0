/*
 * Draws the indicator dots and keeps them in step with a ViewPager. Nothing is followed until
 * setViewPager is called, which registers this view for page and adapter changes and hands the
 * pager's adapter to setAdapter, which moves the data set observer onto that adapter. Every change
 * in page count goes through setPageCount, which also rereads the current item and asks for a new
 * layout, because the width depends on the count. Selecting a page only moves the filled dot, so
 * it redraws without measuring again.
 */
package com.elleren.dryv_android.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.elleren.dryv_android.app.R;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled in the primary
 * colour. It follows page changes and the adapter's page count.
 */
public class InkPageIndicator extends View implements ViewPager.OnPageChangeListener,
        ViewPager.OnAdapterChangeListener {

    /**
     * Sizes in dp; the constructor converts them to pixels once, so the dots keep the same
     * physical size on every screen density.
     */
    private static final int DOT_DIAMETER_DP = 8;
    private static final int DOT_GAP_DP = 8;

    private final float dotDiameter;
    private final float dotGap;
    private final Paint unselectedPaint;
    private final Paint selectedPaint;

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int pageCount;
    private int currentPage;

    /**
     * Redraws when the adapter's page count changes, e.g. after notifyDataSetChanged.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setPageCount(adapter != null ? adapter.getCount() : 0);
        }
    };

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With density 2, for example, dotDiameter and dotGap both become 16 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        dotDiameter = DOT_DIAMETER_DP * density;
        dotGap = DOT_GAP_DP * density;

        unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselectedPaint.setColor(ContextCompat.getColor(context, R.color.disabled_text));
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so its page and adapter changes no longer reach this
        // view.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
            this.viewPager.removeOnAdapterChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        viewPager.addOnAdapterChangeListener(this);
        setAdapter(viewPager.getAdapter());
    }

    private void setAdapter(PagerAdapter newAdapter) {
        // Unregistered first, so a count change in an adapter that is no longer shown cannot reset
        // this indicator.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        setPageCount(adapter != null ? adapter.getCount() : 0);
    }

    private void setPageCount(int count) {
        pageCount = count;
        // The pager handles the change before this observer, so its current item is already
        // settled here.
        currentPage = viewPager != null ? viewPager.getCurrentItem() : 0;
        // requestLayout is needed because the measured width grows with the page count; invalidate
        // redraws the dots.
        requestLayout();
        invalidate();
    }

    //MARK: Measure and draw
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots plus the gaps between them: 3 pages at density 2 give 3 × 16 + 2 × 16 = 80 pixels,
        // while zero pages leave only the padding.
        int dotsWidth = pageCount > 0 ? (int) Math.ceil(pageCount * dotDiameter + (pageCount - 1) * dotGap) : 0;
        int desiredWidth = getPaddingLeft() + dotsWidth + getPaddingRight();
        int desiredHeight = getPaddingTop() + (int) Math.ceil(dotDiameter) + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount <= 0) {
            return;
        }
        float radius = dotDiameter / 2f;
        float dotsWidth = pageCount * dotDiameter + (pageCount - 1) * dotGap;
        // The dots are centred in the space inside the padding.
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // With a 100 pixel width, no padding and 80 pixels of dots, the first dot starts at 10.
        float left = getPaddingLeft() + (contentWidth - dotsWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < pageCount; i++) {
            // Each centre is one diameter plus one gap further right: with left 10 and 16 pixel
            // dots, the centres fall at 18, 50 and 82.
            float centerX = left + radius + i * (dotDiameter + dotGap);
            canvas.drawCircle(centerX, centerY, radius, i == currentPage ? selectedPaint : unselectedPaint);
        }
    }

    //MARK: ViewPager.OnPageChangeListener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the filled dot moves, so a redraw is enough.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    //MARK: ViewPager.OnAdapterChangeListener
    @Override
    public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
        // Runs when the pager gets another adapter, moving the observer to it and taking its page
        // count.
        setAdapter(newAdapter);
    }
}
