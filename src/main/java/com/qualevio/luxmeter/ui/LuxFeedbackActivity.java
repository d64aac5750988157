/*
 * Feedback screen that reads the typed text and, unless LuxUiUtil.isStringNull rejects it, opens
 * an email app with a fixed subject and the text as the body; rejected text shows a toast and the
 * screen stays put.
 */
package com.qualevio.luxmeter.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qualevio.luxmeter.BaseActivity;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.util.LuxUiUtil;

/**
 * 意见反馈：文字交给邮件应用发送
 */
public class LuxFeedbackActivity extends BaseActivity {
	private EditText feedback_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		feedback_text = (EditText) findViewById(R.id.feedback_text);
		findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = feedback_text.getText().toString();
				if (LuxUiUtil.isStringNull(text)) {
					Toast.makeText(LuxFeedbackActivity.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				// A mailto: ACTION_SENDTO intent matches only email apps; no recipient is set, so
				// the user fills it in.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_feedback));
				intent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(intent);
			}
		});
	}
}
