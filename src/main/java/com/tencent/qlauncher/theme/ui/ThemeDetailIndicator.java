/*
 * Draws a centred row of dots, one per page, with the current page's dot dark.
 */
package com.tencent.qlauncher.theme.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot per page, centred; the current page's dot is dark, the others light.
 */
public class ThemeDetailIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentPage;
    private int pageCount;

    public ThemeDetailIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPage(int currentPage, int pageCount) {
        this.currentPage = currentPage;
        this.pageCount = pageCount;
        // Forces a redraw; a currentPage outside 0 to pageCount - 1 leaves every dot light.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 6f;
        float step = radius * 4;
        // Centres the row: a height of 30 gives radius 5 and step 20, so 3 pages span 40, and in a
        // width of 300 the dots sit at 130, 150 and 170.
        float x = (getWidth() - step * (pageCount - 1)) / 2;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
