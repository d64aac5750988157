/*
 * Shows the ruler layout without full screen; on back it finishes itself and, from API 27 (O_MR1)
 * up, also requests portrait orientation.
 */
package com.qualevio.luxmeter.ui.rule;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.qualevio.luxmeter.BaseActivity;
import com.qualevio.luxmeter.R;

public class RuleActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullScreen(false);

        setContentView(R.layout.ruler_layout);

    }

    @Override
    public void onBackPressed() {
        finish();
        // Devices below API 27 skip the orientation request and only finish.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O_MR1) {
            // 保持竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
