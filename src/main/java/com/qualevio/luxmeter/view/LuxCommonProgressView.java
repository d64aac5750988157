/*
 * Keeps at most one loading dialog on screen through static state: progressControl counts the
 * shown dialog and mProgressDialog holds it. showProgressDialog builds a LuxCommonDialog with a
 * message layout, raises the count, optionally schedules PROGRESS_KEY on the caller's handler, and
 * shows the dialog. The dismiss listener lowers the count and clears the reference.
 * dismissProgressDialog closes the current dialog if it is showing.
 */
package com.qualevio.luxmeter.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevio.luxmeter.R;

/**
 * 加载中自定义dialog
 */
public class LuxCommonProgressView {
    /**
     * Message code sent to the caller's handler 30 seconds after a dialog is shown. The handler
     * decides what to do with it.
     */
    public static final int PROGRESS_KEY = 1000;
    private static int progressControl = 0;
    private static LuxCommonDialog mProgressDialog;


    public static void showProgressDialog(final Context context, final Handler handler, int msgId) {
        try {
            // A dialog is already counted as shown, so a second request is ignored rather than
            // stacking another.
            if (progressControl != 0) {
                return;
            }
            mProgressDialog = new LuxCommonDialog(context);
            // Passing 0 hides the title bar.
            mProgressDialog.setTitle(0);
            View v = LinearLayout.inflate(context, R.layout.window_layout, null);
            TextView progressMessage = v.findViewById(R.id.progress_message);
            if (msgId != 0) {
                progressMessage.setText(msgId);
            }
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on both dismissProgressDialog and user cancel, bringing the count back
                    // to 0 so the next show call proceeds.
                    progressControl--;
                    mProgressDialog = null;
                }
            });
            mProgressDialog.setContentView(v);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(true);
            //单窗口维护
            if (progressControl == 0) {
                progressControl++;
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(PROGRESS_KEY, 30 * 1000);
                }
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Resets the guard so a failed show does not block later calls.
            progressControl = 0;
        }
    }


    public static void dismissProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
