/*
 * Lists four feature cards, each built from an image, a title and a description in the RES table.
 * Every card is sized to half the usable screen width so that two fit side by side.
 */
package com.qualevio.luxmeter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class LuxLoupeAdapter extends BaseAdapter {

	LayoutInflater inflater;

	int width;
	
	public LuxLoupeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Screen width minus 36 dp of margins, halved; on a 1080 px screen at 3x density that is
		// (1080 - 108) / 2 = 486 px.
		width = (Myapp.getmSWidth() - LuxUiUtil.dp2px(context, 36)) / 2;
	}
	
	@Override
	public int getCount() {
		return RES.length;
	}

	@Override
	public Object getItem(int position) {
		return RES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each row holds an image, a title string and a description string; getCount and getView index
	 * it by row, and the first two rows share one image.
	 */
	private int[][] RES = {
		{R.drawable.luxmeter2, R.string.luxmeter1, R.string.luxmeter1_des},
		{R.drawable.luxmeter2, R.string.luxmeter2, R.string.luxmeter2_des},
		{R.drawable.luxmeter4, R.string.luxmeter4, R.string.luxmeter4_des},
		{R.drawable.luxmeter3, R.string.luxmeter3, R.string.luxmeter3_des}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call; the passed convertView is not reused.
		convertView = inflater.inflate(R.layout.luxmeter_item_layout, null);
		ImageView mBg = convertView.findViewById(R.id.luxmeter_item_bg);
		TextView title = convertView.findViewById(R.id.luxmeter_item_title);
		TextView des = convertView.findViewById(R.id.luxmeter_item_des);
		mBg.getLayoutParams().width = width;
		// Keeps a 481:278 width-to-height ratio; a width of 486 gives 486 * 278 / 481 = 280 px
		// after integer division.
		mBg.getLayoutParams().height = width * 278 / 481;
		mBg.setImageResource(RES[position][0]);
		title.setText(RES[position][1]);
		des.setText(RES[position][2]);
		return convertView;
	}

}
