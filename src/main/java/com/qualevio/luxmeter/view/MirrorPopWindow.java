/*
 * Popup grid offering four image filters. Tapping one marks it in the adapter, builds the matching
 * GPUImageFilter, passes it with its name and position to MirrorCallback, and closes the popup.
 * The order of the addFilter calls defines the positions that selectPos and the callback use.
 */
package com.qualevio.luxmeter.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.adapter.MirrorPopAdapter;
import com.qualevio.luxmeter.mycamera.GPUImageFilterTools;
import com.qualevio.luxmeter.util.LuxUiUtil;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class MirrorPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	Context context;
	GPUImageFilterTools.FilterList filters;
	MirrorPopAdapter adapter;
	MirrorCallback callback;
	/**
	 * Position highlighted when the popup opens; passed to the adapter.
	 */
	int selectPos = 0;
	
	public MirrorPopWindow(Context context, int selectPos, MirrorCallback callback) {
		super(context);
		this.context = context;
		this.selectPos = selectPos;
		this.callback = callback;
		initData();
		initView(context);
	}

	private void initData() {
		// Must run before initView, which builds the adapter from this list.
		filters = new GPUImageFilterTools.FilterList();
        filters.addFilter(context.getString(R.string.normal), R.drawable.mirror0,       
        		GPUImageFilterTools.FilterType.NORMAL);
        filters.addFilter(context.getString(R.string.sobel_edge_detection), R.drawable.mirror8,               
        		GPUImageFilterTools.FilterType.SOBEL_EDGE_DETECTION);
        filters.addFilter(context.getString(R.string.sketch), R.drawable.mirror18,      
        		GPUImageFilterTools.FilterType.SKETCH); 
        filters.addFilter(context.getString(R.string.grayscale), R.drawable.mirror7,            
        		GPUImageFilterTools.FilterType.GRAYSCALE);
	}
	
	private void initView(Context context) {
		int size = LuxUiUtil.dp2px(context,130);
		View view = View.inflate(context, R.layout.mirror_pop_layout, null);
		GridView gridView = view.findViewById(R.id.mirror_grid);
		adapter = new MirrorPopAdapter(context,filters,selectPos);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// A non-null background, together with outside-touchable, lets a touch outside the popup
		// dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(view);
		setWidth(size);
		setHeight(size);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
	}
	
	public void show(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int x = location[0];
		int y = location[1];
		// The top-left corner goes one anchor width left of the anchor and just below it: an 80×80
		// anchor at (600, 100) places the popup at (520, 180).
		showAtLocation(view, Gravity.TOP | Gravity.LEFT, x - view.getWidth(), y + view.getHeight());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.setSelectPos(position);
		if(callback != null) 
			callback.setMirror(GPUImageFilterTools.createFilterForType(context, filters.filters.get(position)),filters.names.get(position),position);
		// Closes even when no callback is set.
		MirrorPopWindow.this.dismiss();
	}

	public interface MirrorCallback{
		void setMirror(GPUImageFilter filter,String name,int position);
	}

}
