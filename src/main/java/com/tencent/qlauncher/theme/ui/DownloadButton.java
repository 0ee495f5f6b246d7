package com.tencent.qlauncher.theme.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The apply button: its text tells the state, its background is the finish drawable, and the
 * pressed background while pressed. The progress drawable and maximum are kept for a download
 * progress shown on it.
 */
public class DownloadButton extends Button {
    private Drawable progressDrawable;
    private Drawable finishDrawable;
    private Drawable pressedBackground;
    private int maxProgress = 100;

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressDrawable(int resId) {
        progressDrawable = getResources().getDrawable(resId, null);
    }

    public void setFinishDrawable(int resId) {
        finishDrawable = getResources().getDrawable(resId, null);
        updateBackground();
    }

    public void setPressedBackground(int resId) {
        pressedBackground = getResources().getDrawable(resId, null);
        updateBackground();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    private void updateBackground() {
        StateListDrawable states = new StateListDrawable();
        if (pressedBackground != null) {
            states.addState(new int[] {android.R.attr.state_pressed}, pressedBackground);
        }
        if (finishDrawable != null) {
            states.addState(new int[0], finishDrawable);
        }
        setBackground(states);
    }
}
