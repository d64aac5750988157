/*
 * Shows a fixed hazard notice: a header image sized from the screen height that Myapp stores, and
 * a scrollable text view filled from an HTML string resource.
 */
package com.qualevio.luxmeter.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.luxmeter.BaseActivity;
import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;

public class LuxShowHazardActivity extends BaseActivity {
	TextView hazard_textview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hazard_layout);
		setStatusBar();
		initView();
	}
	
	
	private void initView(){
		ImageView top_bg = (ImageView) findViewById(R.id.top_bg);
		ViewGroup.LayoutParams linearParams = top_bg.getLayoutParams();
		// The header takes one eighth of the stored screen height; for example, 1920 pixels gives
		// a 240-pixel header.
		linearParams.height = Myapp.getmSHeight()/8;
		hazard_textview = (TextView) findViewById(R.id.hazard_text);
		// fromHtml turns the resource markup into styled text, and ScrollingMovementMethod lets
		// the TextView scroll by itself.
		hazard_textview.setText(Html.fromHtml(getString(R.string.hazard_str)));
		hazard_textview.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
}
