/*
 * Keeps at most one progress dialog on screen through static state. progressControl goes to 1 when
 * a dialog is shown and back down in its dismiss listener, and show calls are ignored while it is
 * non-zero. The dialog is cancelable, also by touching outside, and the listener clears the shared
 * reference however it closes.
 */
package com.qualevio.luxmeter.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevio.luxmeter.R;

public class CommonProgressView {


	/**
	 * What-code of the timeout message posted to the caller's handler.
	 */
	public final static int PROGRESS_KEY = 1000;
	private static CommonDialog mProgressDialog;
	private static int progressControl = 0;

	public static void showProgressDialog(Context context,Handler handler,int resId) {
		try {
			if (progressControl == 0) {
				mProgressDialog = new CommonDialog(context);
				mProgressDialog.setTitle(0);
				View contentView = LinearLayout.inflate(context,
						R.layout.window_layout, null);
				TextView text = contentView.findViewById(R.id.progress_message);
				// With 0, the message keeps the text from window_layout.
				if (resId != 0) {
					text.setText(resId);
				}
				mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						progressControl--;
						mProgressDialog = null;
					}
				});
				mProgressDialog.setContentView(contentView);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(true);
				if (progressControl == 0) {
					progressControl++;
					if (handler != null) {
						// 30 × 1000 ms = 30 s; the caller's handler decides what a timeout does.
						handler.sendEmptyMessageDelayed(PROGRESS_KEY, 30 * 1000);
					}
					mProgressDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Resets the guard so a later call can try again.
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
