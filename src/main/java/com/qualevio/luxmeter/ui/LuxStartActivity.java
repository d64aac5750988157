/*
 * Splash screen that first checks a stored consent flag. Without consent it shows an agreement
 * dialog that cannot be cancelled, and refusing closes the activity. With consent, mHandler runs a
 * countdown that ticks once per second in symmetry_count, while initAd picks a splash ad loader
 * from two config values. The countdown reaching 0, a tap on the label, or a restart of the
 * activity all call startCheckActivity. That method opens LuxMainActivity only when consent is
 * stored. mHandler is also handed to both ad loaders.
 */
package com.qualevio.luxmeter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.ads.splash.SplashView;
import com.qualevio.luxmeter.BaseActivity;
import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.ad.ADShowUtil;
import com.qualevio.luxmeter.ad.HWSplashAd;
import com.qualevio.luxmeter.ad.AdChangeFileUtil;
import com.qualevio.luxmeter.ad.LuxAdControlFileUtil;
import com.qualevio.luxmeter.ad.LuxDYSplashAd;
import com.qualevio.luxmeter.util.LuxUiUtil;
import com.qualevio.luxmeter.view.LuxCommonDialog;

public class LuxStartActivity extends BaseActivity {
	/**
	 * This is the what code of one countdown tick.
	 */
	public final static int COUNT_KEY = 0;
	private LinearLayout ad_root;
	TextView symmetry_count;
	/**
	 * count is decremented before it is shown. Starting from 5, the label reads 4, 3, 2, 1 and
	 * then 0, and at 0 the main screen opens about 4 seconds after the first tick.
	 */
	private int count = 5;
	private SplashView splashView;
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COUNT_KEY:
				--count;
				symmetry_count.setVisibility(View.VISIBLE);
				symmetry_count.setText(getString(R.string.second, count));
				// Each tick schedules the next one, so only one tick message is pending at a time.
				if(count > 0){
					this.sendEmptyMessageDelayed(COUNT_KEY, 1000);
				}else{
					startCheckActivity();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this activity after it was stopped skips the rest of the countdown and
		// goes on at once, but only if consent is stored.
		startCheckActivity();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pending ticks are dropped while the activity is stopped, so the countdown cannot open
		// the main screen in the background; onRestart handles navigation instead.
		mHandler.removeMessages(COUNT_KEY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		ad_root = (LinearLayout) findViewById(R.id.ad_root);
		symmetry_count = (TextView) findViewById(R.id.symmetry_count);
		// The label stays hidden until the first tick makes it visible.
		symmetry_count.setVisibility(View.INVISIBLE);
		symmetry_count.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pending ticks are removed first, so a later tick cannot call startCheckActivity
				// again.
				mHandler.removeMessages(COUNT_KEY);
				startCheckActivity();
			}
		});
		splashView = findViewById(R.id.ad_hw);
		showProtocoDialog();
	}

	private void showProtocoDialog(){
		// The agree button writes this same key, and startCheckActivity reads it.
		boolean isAgree = Myapp.mSettings.getBoolean("agree_protoco_key", false);
		if(isAgree){
			// When consent already exists, the first tick fires at once; after a fresh agreement
			// it waits 1500 ms.
			mHandler.sendEmptyMessage(COUNT_KEY);
			LuxAdControlFileUtil.downladActionSwitch();
			AdChangeFileUtil.downladActionSwitch();
			initAd();
		}else{
			final LuxCommonDialog agreementDialog = new LuxCommonDialog(this);
			View view = LayoutInflater.from(this).inflate(R.layout.protoco_layout, null);
			LuxUiUtil.setTextClick(this, (TextView) view.findViewById(R.id.protoco_content));
			Button agree = (Button)view.findViewById(R.id.confirm_button);
			Button refuse = (Button)view.findViewById(R.id.cancel_button);
			agree.setText(R.string.agree);
			refuse.setText(R.string.not_agree);
			agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Myapp.initRes(Myapp.mContext);
					// commit() writes the flag synchronously, so it is stored before any tick can
					// reach startCheckActivity.
					Myapp.mSettings.edit().putBoolean("agree_protoco_key", true).commit();
					mHandler.sendEmptyMessageDelayed(COUNT_KEY, 1500);
					LuxAdControlFileUtil.downladActionSwitch();
					AdChangeFileUtil.downladActionSwitch();
					initAd();
					agreementDialog.dismiss();
				}
			});

			refuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					agreementDialog.dismiss();
					LuxStartActivity.this.finish();
				}
			});
			agreementDialog.setContentView(view);
			agreementDialog.setTitle(0);
			// The dialog can only be closed through one of its two buttons.
			agreementDialog.setCanceledOnTouchOutside(false);
			agreementDialog.setCancelable(false);
			agreementDialog.show();
		}
	}

	private void initAd() {
		// If this value is 1, showAdControl() decides: 1 loads HWSplashAd, 3 loads LuxDYSplashAd,
		// and anything else loads no ad. A value above 1 always loads HWSplashAd, a value below 0
		// loads LuxDYSplashAd, and 0 loads no ad.
		int showAd = AdChangeFileUtil.getADChange(0);
		if (showAd == 1) {//双verison
			if(ADShowUtil.showAdControl() == 1){
				// The failure counter is reset before each load.
				HWSplashAd.failedCount = 0;
				HWSplashAd.loadHWAd(LuxStartActivity.this, splashView, mHandler);
			}else if(ADShowUtil.showAdControl() == 3){
				new LuxDYSplashAd();
				LuxDYSplashAd.loadSplashAd(LuxStartActivity.this, ad_root, symmetry_count, mHandler);
			}
		} else if (showAd > 1) {//华为
			HWSplashAd.failedCount = 0;
			HWSplashAd.loadHWAd(LuxStartActivity.this, splashView, mHandler);
		} else if (showAd < 0) {//多益
			new LuxDYSplashAd();
			LuxDYSplashAd.loadSplashAd(LuxStartActivity.this, ad_root, symmetry_count, mHandler);
		}
	}

	private void startCheckActivity(){
		boolean isAgree = Myapp.mSettings.getBoolean("agree_protoco_key", false);
		// Without consent nothing happens, so a tap or a restart cannot bypass the agreement
		// dialog.
		if(isAgree){
			startActivity(new Intent(this, LuxMainActivity.class));
			finish();
		}
	}
}
