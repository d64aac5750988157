/*
 * Shows one square tile per drawable in MarketFragment.LOUPE_MARKET and puts a visible in-use
 * label on the tile at selectPos. Callers move the label through setSelectPos, which redraws the
 * list.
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
import com.qualevio.luxmeter.fragment.MarketFragment;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class MarketAdapter  extends BaseAdapter {
    LayoutInflater inflater;
    private int selectPos;

    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        // notifyDataSetChanged makes the list call getView again, so the label moves to the new
        // position.
        notifyDataSetChanged();
    }

    public MarketAdapter(Context context,int selectPos) {
        inflater = LayoutInflater.from(context);
        this.selectPos = selectPos;
        // The square side is half of the screen width left after a 30 dp margin. With a width of
        // 1080 and 90 px from dp2px, it is (1080 - 90) / 2 = 495.
        size = (Myapp.getmSWidth() - LuxUiUtil.dp2px(context,30)) / 2;
    }
    int size;

    @Override
    public int getCount() {
        return MarketFragment.LOUPE_MARKET.length;
    }

    @Override
    public Object getItem(int i) {
        return MarketFragment.LOUPE_MARKET[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.market_item_layout,null);
        ImageView market_item_iv = view.findViewById(R.id.market_item_iv);
        // Each bringToFront call raises a view to the top of its parent's drawing order. The label
        // container is raised second, so it stays above the image when they share a parent.
        market_item_iv.bringToFront();
        market_item_iv.setImageResource(MarketFragment.LOUPE_MARKET[i]);
        market_item_iv.getLayoutParams().width = size;
        market_item_iv.getLayoutParams().height = size;
        View market_using_root = view.findViewById(R.id.market_using_root);
        market_using_root.bringToFront();
        TextView market_using = view.findViewById(R.id.market_using);
        // INVISIBLE rather than GONE keeps the label's space, so selected and unselected tiles
        // have the same layout.
        if(i == selectPos) {
            market_using.setVisibility(View.VISIBLE);
        } else {
            market_using.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
