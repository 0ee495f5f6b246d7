/*
 * Lays its children side by side, each the pager's size, and pages through them by scrolling.
 * Touches drag the scroll position, and release picks a page. snapToPage then starts a Scroller
 * that computeScroll steps through on each draw, and notifies the listener when the page changes.
 */
package com.tencent.qlauncher.theme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.tencent.qlauncher.theme.PageChangedListener;

/**
 * A horizontal pager: each child is a page of the view's size. A swipe of more than a quarter of
 * the width moves one page, a shorter one springs back; the listener hears each page change.
 */
public class ThemeDetailPagedView extends ViewGroup {
    private final Scroller scroller;
    private PageChangedListener listener;
    private int currentPage;
    private float downX;
    private int downScrollX;

    public ThemeDetailPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void setPageListener(PageChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child gets exactly the pager's measured size, so every page fills the view.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i sits at i times the width, so with a width of 480, page 2 spans 960 to 1440.
            child.layout(i * (r - l), 0, (i + 1) * (r - l), b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every event also reaches this view's own handler, so the down position is recorded even
        // when a child takes the touch; a move is then taken away from the child.
        onTouchEvent(event);
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Stops a running snap so the drag starts from the current scroll position.
            scroller.forceFinished(true);
            downX = event.getX();
            downScrollX = getScrollX();
            break;
        case MotionEvent.ACTION_MOVE:
            scrollTo(downScrollX + (int) (downX - event.getX()), 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            float moved = downX - event.getX();
            int page = currentPage;
            // With a width of 480 the threshold is 120: a 150-pixel swipe left goes to the next
            // page, and a 100-pixel one springs back.
            if (moved > getWidth() / 4f) {
                page++;
            } else if (moved < -getWidth() / 4f) {
                page--;
            }
            // Clamps to the existing pages; with no children the result is page 0.
            snapToPage(Math.max(0, Math.min(page, getChildCount() - 1)));
            break;
        default:
            break;
        }
        return true;
    }

    private void snapToPage(int page) {
        scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0);
        invalidate();
        // The listener is called only when the page really changes, after currentPage is updated.
        if (page != currentPage) {
            int original = currentPage;
            currentPage = page;
            if (listener != null) {
                listener.onPageSelected(this, original, page);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
