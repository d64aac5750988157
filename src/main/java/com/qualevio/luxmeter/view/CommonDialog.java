/*
 * Wraps a Dialog in a shared frame: a title bar plus a content container, both inflated from
 * common_dialog. The public constructors build that frame. setContentView installs the frame as
 * the window's view and appends the caller's view inside the container, so callers pass only their
 * inner content. The title setters hide the bar for 0 or an empty string.
 */
package com.qualevio.luxmeter.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class CommonDialog extends Dialog {
	
	private static final String TAG = "CommonDialog"; 
	private TextView title;
	protected LinearLayout contentLayout;
	protected View contentView;
	private Context mContext;
	private LayoutInflater inflater;

	protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		commonOperate(context);
	}

	public CommonDialog(Context context) {
		super(context, R.style.theme_dialog_alert);
		commonOperate(context);
	}
	
	private void commonOperate(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Inflated with no parent; the frame becomes the window's view only when setContentView
		// runs.
		contentView = inflater.inflate(R.layout.common_dialog, null);
		title = contentView.findViewById(R.id.common_title);
		// Default title, shown until a setTitle call changes or hides it.
		title.setText(R.string.toast_str);
		contentLayout = contentView.findViewById(R.id.common_content);
	}
	
	/**
	 * 设置背景类型
	 */
	private void setBackground() {
			contentLayout.setBackgroundResource(R.drawable.white_corner);
			
    }
	
	public void setHeaderViewBackGround(int color) {
		title.setBackgroundColor(color);
	}
	
	@Override
	public void setTitle(int titleId) {
		// 0 hides the title bar, -1 leaves it untouched, and any other ID replaces the text. The
		// window's own title is not set, and nothing here makes the bar visible again once it is
		// hidden.
		if(titleId == 0) {
			title.setVisibility(View.GONE);
		} else if(titleId == -1) {
			return;
		} else {
			title.setText(titleId);
		}
	}
	
	public void setTitleSize(int size) {
		title.setTextSize(size);
	}
	
	public void setTitle(String titleStr) {
		if(LuxUiUtil.isStringNull(titleStr)) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(titleStr);
		}
	}
	
	@Override
	public void setContentView(View v) {
		// Each call appends another child to contentLayout rather than replacing earlier content.
		super.setContentView(contentView);
		contentLayout.addView(v);
	}
	
}
