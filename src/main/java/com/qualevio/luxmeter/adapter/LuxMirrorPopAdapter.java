/*
 * Shows one 50 dp thumbnail per filter from a GPUImageFilterTools.FilterList and draws a border
 * over the selected one. The list's names, filters and imgId are read in parallel by position, so
 * they must be at least equally long.
 */
package com.qualevio.luxmeter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.mycamera.GPUImageFilterTools;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class LuxMirrorPopAdapter extends BaseAdapter {

	LayoutInflater inflater;
	
	GPUImageFilterTools.FilterList filters;
	int selectPos = 0;

	private Context context;
	int size;
	
	public LuxMirrorPopAdapter(Context context, 
			GPUImageFilterTools.FilterList filters, int selectPos) {
		super();
		this.context = context;
		this.filters = filters;
		this.selectPos = selectPos;
		inflater = LayoutInflater.from(context);
		
		// Thumbnail edge in pixels: 50 dp converted for the device density.
		size = LuxUiUtil.dp2px(context, 50);
	}

	public int getSelectPos() {
		return selectPos;
	}

	public void setSelectPos(int selectPos) {
		this.selectPos = selectPos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count comes from names, while getItem reads filters and getView reads imgId, so both
		// of those must hold at least this many entries.
		return filters.names.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The recycled view argument is ignored, and a new row is inflated each time.
		View convertView = inflater.inflate(R.layout.mirror_item_layout, null);
		ImageView iv = convertView.findViewById(R.id.mirror_item);
		iv.getLayoutParams().width = size;
		iv.getLayoutParams().height = size;
		iv.setImageResource(filters.imgId.get(position));
		
		ImageView mirrorBoard = convertView.findViewById(R.id.mirror_board);

		// The border shows only on the selected filter; setSelectPos refreshes all rows so the
		// border follows the selection.
		if (position == selectPos) {
			mirrorBoard.setVisibility(View.VISIBLE);
		} else {
			mirrorBoard.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
