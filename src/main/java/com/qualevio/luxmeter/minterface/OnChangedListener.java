/*
 * Listener reporting a view together with its new checked state.
 */
package com.qualevio.luxmeter.minterface;

import android.view.View;

public interface OnChangedListener {
    public void OnChanged(View v, boolean checkState);
}
