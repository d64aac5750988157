/*
 * Home screen that pairs a ViewPager of LuxHomeBottomAdapter pages with four bottom tab views.
 * Tapping a tab moves the pager, and every page change marks only the matching tab as selected, so
 * tabs and pages stay in step whether the user taps or swipes.
 */
package com.qualevio.luxmeter.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.qualevio.luxmeter.BaseActivity;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.adapter.LuxHomeBottomAdapter;

public class LuxMainActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager main_pager;
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		main_pager = (ViewPager) findViewById(R.id.main_pager);
		// An offscreen limit of PAGECOUNT keeps every page alive while swiping instead of
		// rebuilding the ones far away.
		main_pager.setOffscreenPageLimit(LuxHomeBottomAdapter.PAGECOUNT);
		main_pager.setAdapter(new LuxHomeBottomAdapter(getSupportFragmentManager()));
		// The tab order in this array must match the adapter's page order, because a tab's index
		// is used as the page position.
		tabs = new TextView[]{(TextView) findViewById(R.id.tab_loupe), (TextView) findViewById(R.id.tab_market),
				(TextView) findViewById(R.id.tab_record), (TextView) findViewById(R.id.tab_my)};
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		main_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Sets the first tab by hand because the listener does not fire for the pager's starting
		// page.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				main_pager.setCurrentItem(i);
			}
		}
	}
}
