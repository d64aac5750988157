/*
 * Supplies the four home-page fragments in a fixed order; FragmentStatePagerAdapter calls getItem
 * to build a new instance whenever a page is created.
 */
package com.qualevio.luxmeter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.qualevio.luxmeter.fragment.LuxLoupeFragment;
import com.qualevio.luxmeter.fragment.LuxMarketFragment;
import com.qualevio.luxmeter.fragment.LuxMyFragment;
import com.qualevio.luxmeter.fragment.LuxRecordFragment;

public class LuxHomeBottomAdapter extends FragmentStatePagerAdapter{

	/**
	 * Must match the number of cases handled in getItem.
	 */
	public static final int PAGECOUNT = 4;

	public LuxHomeBottomAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;

		switch (position) {
		case 0:
			fragment = new LuxLoupeFragment();
			break;
		case 1:
			fragment = new LuxMarketFragment();
			break;
		case 2:
			fragment = new LuxRecordFragment();
			break;
		case 3:
			fragment = new LuxMyFragment();
			break;
		// Positions outside 0 to 3 return null; getCount keeps the pager inside that range.
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGECOUNT;
	}


}
