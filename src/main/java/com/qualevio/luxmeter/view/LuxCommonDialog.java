/*
 * Dialog that shows any caller view inside a shared frame with a title bar. The public
 * constructors inflate that frame once in commonOperate. setContentView then makes the frame the
 * window content and appends the caller's view to its content area, so the title setters and
 * setHeaderViewBackGround act on the frame. The protected three-argument constructor does not call
 * commonOperate, so the title and content methods need one of the public constructors.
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

public class LuxCommonDialog extends Dialog {
    private static final String TAG = "CommonDialog";

    protected View contentView;
    protected LinearLayout contentLayout;
    private LayoutInflater inflater;
    private Context mContext;
    private TextView title;

    protected LuxCommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public LuxCommonDialog(Context context, int theme) {
        super(context, theme);
        commonOperate(context);
    }

    public LuxCommonDialog(Context context) {
        super(context, R.style.theme_dialog_alert);
        commonOperate(context);
    }

    /**
     * The frame is inflated without a parent. The title starts as the default toast string until a
     * setTitle call replaces or hides it.
     */
    private void commonOperate(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(this.mContext);
        contentView = inflater.inflate(R.layout.common_dialog, null);
        title = contentView.findViewById(R.id.common_title);
        title.setText(R.string.toast_str);
        contentLayout = contentView.findViewById(R.id.common_content);
    }

    /**
     * 统一设置背景色
     */
    private void setBackground() {
        contentLayout.setBackgroundResource(R.drawable.white_corner);
    }

    /**
     * Takes a color value, not a resource id.
     */
    public void setHeaderViewBackGround(int color) {
        title.setBackgroundColor(color);
    }


    @Override
    public void setTitle(int titleId) {
        // 0 hides the title bar, -1 leaves the current title untouched, and any other value is
        // read as a string resource id.
        if (titleId == 0) {
            title.setVisibility(View.GONE);
        } else if (titleId == -1) {
        } else {
            title.setText(titleId);
        }
    }

    public void setTitleSize(int size) {
        title.setTextSize(size);
    }

    public void setTitle(String titleStr) {
        // Strings that LuxUiUtil.isStringNull flags hide the title bar instead of showing blank
        // text.
        if (LuxUiUtil.isStringNull(titleStr)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleStr);
        }
    }

    @Override
    public void setContentView(View view) {
        // The frame, not the argument, becomes the window content, and each call appends another
        // child to contentLayout.
        super.setContentView(contentView);
        contentLayout.addView(view);
    }
}
