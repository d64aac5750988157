/*
 * Shows the LuxMarketFragment.LOUPE_MARKET images as square tiles and marks the selected one with
 * a "using" label. setSelectPos moves that mark and refreshes every row.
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
import com.qualevio.luxmeter.fragment.LuxMarketFragment;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class LuxMarketAdapter extends BaseAdapter {

	LayoutInflater inflater;

	private int selectPos;
	public int getSelectPos() {
		return selectPos;
	}
	public void setSelectPos(int selectPos) {
		this.selectPos = selectPos;
		// Redraws all rows so the label moves from the old position to the new one.
		notifyDataSetChanged();
	}
	
	private int size;
	
	public LuxMarketAdapter(Context context, int selectPos) {
		 inflater = LayoutInflater.from(context);
		 this.selectPos = selectPos;
		 // Half the screen width after 30 dp of margins; each tile uses this many pixels for both
		 // width and height.
		 size = (Myapp.getmSWidth() - LuxUiUtil.dp2px(context, 30)) / 2;
	}
	
	@Override
	public int getCount() {
		return LuxMarketFragment.LOUPE_MARKET.length;
	}

	@Override
	public Object getItem(int position) {
		return LuxMarketFragment.LOUPE_MARKET[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.market_item_layout, null);
		ImageView iv = convertView.findViewById(R.id.market_item_iv);
		// The image is brought to front first and the label root after it, so the label ends up
		// drawn above the image.
		iv.bringToFront();
		iv.setImageResource(LuxMarketFragment.LOUPE_MARKET[position]);
		iv.getLayoutParams().width = size;
		iv.getLayoutParams().height = size;
		convertView.findViewById(R.id.market_using_root).bringToFront();
		TextView using = convertView.findViewById(R.id.market_using);
		// Only the selected position shows the label; INVISIBLE keeps the label's space so all
		// tiles stay the same size.
		if (position == selectPos) {
			using.setVisibility(View.VISIBLE);
		} else {
			using.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
