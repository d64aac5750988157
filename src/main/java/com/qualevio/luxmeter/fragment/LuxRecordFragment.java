/*
 * Shows stored lux records newest-first, opens a tapped record in a popup, and exports a chosen
 * subset to a text file. Records are read into one list in onCreateView and refilled in place
 * whenever the page becomes visible. The download button switches the adapter into selection mode
 * and shows a confirm button. Confirming joins the marked records' text and passes it to
 * exportRecords, which writes the file and reports the result.
 */
package com.qualevio.luxmeter.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.adapter.LuxRecordAdapter;
import com.qualevio.luxmeter.db.DatabaseFactory;
import com.qualevio.luxmeter.db.Luxinfo;
import com.qualevio.luxmeter.db.LuxinfoDao;
import com.qualevio.luxmeter.util.LuxFileUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;
import com.qualevio.luxmeter.view.LuxCommonDialog;
import com.qualevio.luxmeter.view.LuxRecordPopWindow;

import java.io.File;
import java.util.ArrayList;

public class LuxRecordFragment extends BaseFragment implements View.OnClickListener{
    private ListView record_list;
    private LuxRecordAdapter recordAdapter;
    private Button download_lux;
    /**
     * Backing list shared with the adapter and the item-click handler; it is only cleared and
     * refilled, never reassigned.
     */
    private ArrayList<Luxinfo> luxinfos = new ArrayList<>();
    private LuxinfoDao luxinfoDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record_layout, container, false);
        luxinfoDao = DatabaseFactory.get(context).getLuxinfoDao();
        luxinfos.addAll(luxinfoDao.findAllByDESC());
        initView(view);
        return view;
    }

    //页面可见时重新加载记录
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If this runs before onCreateView, recordAdapter is still null and the reload is skipped;
        // the DAO is set before the adapter, so a non-null adapter means the DAO exists.
        if (isVisibleToUser && recordAdapter != null) {
            luxinfos.clear();
            luxinfos.addAll(luxinfoDao.findAllByDESC());
            recordAdapter.notifyDataSetChanged();
        }
    }
    private void initView(View view){
        ViewGroup.LayoutParams layoutParams = view.findViewById(R.id.top_bg).getLayoutParams();
        // Header height is an eighth of Myapp.getmSHeight() by integer division: 1920 gives 240
        // pixels, 1000 gives 125.
        layoutParams.height = Myapp.getmSHeight()/8;
        download_lux = view.findViewById(R.id.download_lux);
        download_lux.setOnClickListener(this);
        view.findViewById(R.id.download).setOnClickListener(this);
        record_list = view.findViewById(R.id.record_list);
        record_list.setEmptyView(view.findViewById(R.id.record_no));
        recordAdapter = new LuxRecordAdapter(context, luxinfos);
        record_list.setAdapter(recordAdapter);
        record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes luxinfos directly because the adapter was built on this same
                // list.
                LuxRecordPopWindow luxRecordPopWindow = new LuxRecordPopWindow(context, luxinfos.get(position));
                luxRecordPopWindow.show(record_list);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.download:{
                //切换选择模式，并显示/隐藏确认按钮
                if(recordAdapter != null){
                    // Each tap toggles selection mode; the confirm button shows only while the
                    // mode is on, and INVISIBLE keeps its space so the layout does not shift.
                    recordAdapter.setDownloadMode(!recordAdapter.isDownloadMode());
                    recordAdapter.notifyDataSetChanged();
                    if(recordAdapter.isDownloadMode()){
                        download_lux.setVisibility(View.VISIBLE);
                    }else{
                        download_lux.setVisibility(View.INVISIBLE);
                    }
                }
            }
            break;
            case R.id.download_lux:{
                String datas = "";
                // Marked records are joined in list order with nothing between them: two marked
                // records give the first's getDataStr() followed directly by the second's.
                for(int i=0;i<luxinfos.size();i++){
                        if(luxinfos.get(i).isDownload()){
                            datas += luxinfos.get(i).getDataStr();
                        }
                }
                // When the joined text fails isStringNull, the user is asked to tick a record and
                // nothing is written.
                if(LuxUiUtil.isStringNull(datas)){
                        Toast.makeText(context,"请至少勾选一条记录",Toast.LENGTH_SHORT).show();
                        return;
                }
                exportRecords(datas);
            }
            break;
       }
    }

    private void exportRecords(String datas){
        // The trailing slash lets the timestamped file name be appended directly, and mkdirs
        // creates any missing folders first.
        String path = LuxUiUtil.getAppSdPath(context)+"/luxmeter/record/";
        File file = new File(path);
        file.mkdirs();
        String filePath = path+LuxUiUtil.formatDate_name(System.currentTimeMillis())+".txt";
        boolean writeFile = LuxFileUtil.writeFile(filePath,datas);
        Log.i("xcf","-----------filePath:"+filePath);
        if(writeFile){
            showSuccessDialog(filePath);
        }else {
            Toast.makeText(context, R.string.str_down_failed,Toast.LENGTH_SHORT).show();
        }

    }

    private void showSuccessDialog(String filePath){
        LuxCommonDialog dialog = new LuxCommonDialog(context);
        // Reuses the two-button layout as a one-button notice: cancel is GONE so it takes no
        // space, and confirm only dismisses.
        View layout = View.inflate(context, R.layout.two_button_dialog, null);
        TextView main_text = layout.findViewById(R.id.main_text);
        main_text.setText(getString(R.string.str_down_success,filePath));
        layout.findViewById(R.id.cancel_button).setVisibility(View.GONE);
        Button button = layout.findViewById(R.id.confirm_button);
        button.setText(R.string.iknow);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }
}
