/*
 * Shows the saved light readings as a list with an empty-state view and a header sized to an
 * eighth of the screen height. The records are read from the database when the view is created and
 * again whenever the fragment becomes visible to the user. One list, owned by the fragment, is
 * handed to the adapter, so a reload only clears and refills that list and then notifies the
 * adapter.
 */
package com.qualevio.luxmeter.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.adapter.RecordAdapter;
import com.qualevio.luxmeter.db.DatabaseFactory;
import com.qualevio.luxmeter.db.Luxinfo;
import com.qualevio.luxmeter.db.LuxinfoDao;

import java.util.ArrayList;

public class RecordFragment extends BaseFragment {
    private ListView record_list;
    private LuxinfoDao luxinfoDao;
    private RecordAdapter recordAdapter;
    private ArrayList<Luxinfo> luxinfos = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record_layout, container, false);
        luxinfoDao = DatabaseFactory.get(context).getLuxinfoDao();
        // Fills the list before initView builds the adapter, so the first draw already has every
        // record.
        luxinfos.addAll(luxinfoDao.findAllByDESC());
        initView(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can arrive before onCreateView, when the adapter and DAO are not yet
        // set, so the reload runs only after the view has been built.
        if (isVisibleToUser && recordAdapter != null) {
            // The list is cleared and refilled rather than replaced because the adapter keeps a
            // reference to this same list.
            luxinfos.clear();
            luxinfos.addAll(luxinfoDao.findAllByDESC());
            recordAdapter.notifyDataSetChanged();
        }
    }

    private void initView(View view) {
        ImageView top_bg = view.findViewById(R.id.top_bg);
        // For example, a 1920 px tall screen gives a 240 px header.
        top_bg.getLayoutParams().height = Myapp.getmSHeight() / 8;
        record_list = view.findViewById(R.id.record_list);
        record_list.setEmptyView(view.findViewById(R.id.record_no));
        recordAdapter = new RecordAdapter(context, luxinfos);
        record_list.setAdapter(recordAdapter);
    }
}
