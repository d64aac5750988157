/*
 * Popup grid offering four GPUImage filters: normal, Sobel edge detection, sketch and grayscale.
 * initData fills a FilterList with names, drawables and types added in the same order, so a grid
 * position indexes all three. initView builds the grid with LuxMirrorPopAdapter marking currPos as
 * selected. show places the popup under the anchor, shifted one anchor-width left. A tap marks the
 * item selected, creates that filter, hands filter, name and index to MirrorCallback, and closes
 * the popup.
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
import com.qualevio.luxmeter.adapter.LuxMirrorPopAdapter;
import com.qualevio.luxmeter.mycamera.GPUImageFilterTools;
import com.qualevio.luxmeter.util.LuxUiUtil;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class LuxMirrorPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    Context context;
    int selectPos = 0;
    GPUImageFilterTools.FilterList filters;
    LuxMirrorPopAdapter adapter;
    MirrorCallback callback;

    public LuxMirrorPopWindow(Context context, int currPos, MirrorCallback mirrorCallback) {
        super(context);
        this.context = context;
        this.selectPos = currPos;
        this.callback = mirrorCallback;

        initData();
        initView(context);
    }

    /**
     * The order here defines positions, so currPos and the callback's pos both index into this
     * list.
     */
    private void initData() {
        filters = new GPUImageFilterTools.FilterList();
        filters.addFilter(context.getString(R.string.normal), R.drawable.mirror0, GPUImageFilterTools.FilterType.NORMAL);
        filters.addFilter(context.getString(R.string.sobel_edge_detection), R.drawable.mirror8, GPUImageFilterTools
                .FilterType.SOBEL_EDGE_DETECTION);
        filters.addFilter(context.getString(R.string.sketch), R.drawable.mirror18, GPUImageFilterTools.FilterType.SKETCH);
        filters.addFilter(context.getString(R.string.grayscale), R.drawable.mirror7, GPUImageFilterTools.FilterType
                .GRAYSCALE);
    }


    private void initView(Context context) {
        int width = LuxUiUtil.dp2px(context, 130);
        View view = View.inflate(context, R.layout.mirror_pop_layout, null);
        GridView gridView = view.findViewById(R.id.mirror_grid);
        adapter = new LuxMirrorPopAdapter(context, filters, selectPos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // PopupWindow needs a background for outside touches to dismiss it on older platform
        // versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(view);
        // The popup is square, 130 dp on each side.
        this.setWidth(width);
        this.setHeight(width);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
    }

    public void show(View anchor) {
        int[] location = new int[2];
        // Window coordinates match the TOP|LEFT gravity given to showAtLocation. For example, an
        // 80x60 anchor at (400, 100) puts the popup at (320, 160).
        anchor.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        this.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, x - anchor.getWidth(), y + anchor.getHeight());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is updated even if the item was already selected.
        // GPUImageFilterTools.createFilterForType is called on every tap.
        adapter.setSelectPos(position);
        if (callback != null) {
            callback.setMirror(GPUImageFilterTools.createFilterForType(context, filters.filters.get(position)),
                    filters.names.get(position), position);
        }

        dismiss();
    }

    public interface MirrorCallback {
        void setMirror(GPUImageFilter filter, String name, int pos);
    }


}
