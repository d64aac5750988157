/*
 * Base view that adds one public flag, isRateMode, to the platform View; each constructor passes
 * its arguments straight to the matching View constructor.
 */
package com.qualevio.luxmeter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LuxBaseDrawView extends View {
    /**
     * LuxDrawView sets this during multi-finger gestures and clears it on the next single-finger
     * down.
     */
    public boolean isRateMode = false;

    public LuxBaseDrawView(Context context) {
        super(context);
    }

    public LuxBaseDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LuxBaseDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LuxBaseDrawView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
