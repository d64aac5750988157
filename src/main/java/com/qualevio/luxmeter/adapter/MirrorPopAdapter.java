/*
 * Lists the filters of a GPUImageFilterTools.FilterList as 50 dp square thumbnails and shows a
 * frame image over the thumbnail at selectPos. setSelectPos moves the frame and triggers a redraw.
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

public class MirrorPopAdapter extends BaseAdapter {
    LayoutInflater inflater;
    int size;
    private Context context;
    GPUImageFilterTools.FilterList filters;
    int selectPos = 0;

    public MirrorPopAdapter(Context context, GPUImageFilterTools.FilterList filters,int selectPos) {
        this.context = context;
        this.filters = filters;
        this.selectPos = selectPos;
        inflater = LayoutInflater.from(context);
        size = LuxUiUtil.dp2px(context, 50);
    }

    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        // The list redraws through notifyDataSetChanged. A value outside the list matches no
        // position, so no frame is shown.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from names, while getItem reads filters and getView reads imgId at the
        // same index. Those two lists must therefore be at least as long as names.
        return filters.names.size();
    }

    @Override
    public Object getItem(int i) {
        return filters.filters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.mirror_item_layout, null);
        ImageView iv = view.findViewById(R.id.mirror_item);
        iv.getLayoutParams().width = size;
        iv.getLayoutParams().height = size;
        iv.setImageResource(filters.imgId.get(i));
        ImageView mirror_board = view.findViewById(R.id.mirror_board);
        // Only the selected position shows the frame. INVISIBLE keeps its space, so every item
        // keeps one size.
        if (i == selectPos) {
            mirror_board.setVisibility(View.VISIBLE);
        } else {
            mirror_board.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
