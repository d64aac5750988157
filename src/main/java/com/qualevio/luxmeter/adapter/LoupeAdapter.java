/*
 * Backs a four-item list of meter choices: each row of RES holds an image, a title string and a
 * description string, and getView binds one row into a newly inflated item whose image size comes
 * from the width computed once in the constructor.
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

public class LoupeAdapter  extends BaseAdapter {
    LayoutInflater inflater;
    int width;
    /**
     * Each row is {drawable, title string, description string}; getCount and getItem follow its
     * length and rows.
     */
    private int RES[][] = {
            {R.drawable.luxmeter2,R.string.luxmeter1,R.string.luxmeter1_des},
            {R.drawable.luxmeter2,R.string.luxmeter2,R.string.luxmeter2_des},
            {R.drawable.luxmeter4,R.string.luxmeter4,R.string.luxmeter4_des},
            {R.drawable.luxmeter3,R.string.luxmeter3,R.string.luxmeter3_des},
    };

    public LoupeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // This is half of the screen width left after a 36 dp margin. With getmSWidth() returning
        // 1080 and dp2px returning 108, width is (1080 - 108) / 2 = 486.
        width = (Myapp.getmSWidth() - LuxUiUtil.dp2px(context,36)) / 2;
    }

    @Override
    public int getCount() {
        return RES.length;
    }

    @Override
    public Object getItem(int i) {
        return RES[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.luxmeter_item_layout,null);
        ImageView luxmeter_item_bg = view.findViewById(R.id.luxmeter_item_bg);
        TextView luxmeter_item_title = view.findViewById(R.id.luxmeter_item_title);
        TextView luxmeter_item_des = view.findViewById(R.id.luxmeter_item_des);
        luxmeter_item_bg.getLayoutParams().width = width;
        // The height keeps a 481:278 width-to-height ratio using integer division, so a width of
        // 500 gives 139000 / 481 = 288.
        luxmeter_item_bg.getLayoutParams().height = width * 278 / 481;
        luxmeter_item_bg.setImageResource(RES[i][0]);
        luxmeter_item_title.setText(RES[i][1]);
        luxmeter_item_des.setText(RES[i][2]);
        return view;
    }
}
