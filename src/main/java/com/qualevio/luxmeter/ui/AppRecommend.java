/*
 * Shows a list of recommended apps read from a JSON file that is cached on the device and
 * downloaded again when it is missing or older than 12 hours. onCreate builds the list and its
 * adapter, then initData either parses the cached file at once or calls downloadJson. The download
 * callbacks parse the new file, or the old one on failure, and refresh the list on the UI thread.
 * getAppRecommend and readAppInfo append filtered entries to beanList, the one list MyAdapter
 * renders, and each row's button opens the installed app or a download page chosen by the build
 * channel.
 */
package com.qualevio.luxmeter.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qualevio.luxmeter.BaseActivity;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.util.LuxDownloadUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;
import com.qualevio.luxmeter.view.CommonProgressView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AppRecommend extends BaseActivity {


    /**
     * Preference key for the epoch-millisecond time of the last successful download; only
     * onDownloadSuccess writes it, so a failed download does not restart the 12-hour window.
     */
    public static final String RECOMMEND_DOWN_TIME = "recommend_downtime";
    /**
     * 1000*60*60*12 = 43,200,000 ms; the product fits in an int before it is widened to long.
     */
    public static final long UPDATE_INTERVAL = 1000 * 60 * 60 * 12;  // 间隔12小时
    private static final String FILE_URL = "http://apps.example/apprecommend.json";
    /**
     * Name of the cached JSON file inside rootPath; downloadJson writes it and initData reads it,
     * so both must use the same directory and name.
     */
    private static final String fileName = ".app_file";
    private ListView app_recommend;
    private MyAdapter myAdapter;
    private ArrayList<AppRecommendBean> beanList = new ArrayList<>();
    private String rootPath;
    private File recommendFile;
    private SharedPreferences mSettings;
    /**
     * Package of the running app, or "" if the lookup failed; used to exclude this app from the
     * list.
     */
    private String appPackage;
    private String channelName;

    /**
     * Passed to CommonProgressView.showProgressDialog; a message whose what is 1000 dismisses the
     * dialog, and other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    CommonProgressView.dismissProgressDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_recommend_layout);
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        appPackage = getAppPackage(this);
        channelName = LuxUiUtil.getChannelName(this);

        // initView must run first: initData may call myAdapter.notifyDataSetChanged synchronously,
        // and myAdapter is only created in initView.
        initView();
        initData();
    }

    private void initData() {
        // rootPath must be set before downloadJson runs, because it is passed there as the target
        // directory.
        rootPath = getSdPath(this);
        recommendFile = new File(rootPath, fileName);
        // Defaults to 0 when no download has happened, so the elapsed time is huge and a download
        // is forced. Example: saved at 10:00 and now 21:00 gives 11 h < 12 h, so the local file is
        // used; at 22:30 it is 12.5 h, so the file is downloaded again.
        long preDownTime = mSettings.getLong(RECOMMEND_DOWN_TIME, 0);

        // 文件存在且未超过间隔时间则用本地文件，否则重新下载
        if (recommendFile.exists() &&
                System.currentTimeMillis() - preDownTime < UPDATE_INTERVAL) {
            getAppRecommend(recommendFile);
            myAdapter.notifyDataSetChanged();
        } else {
            downloadJson();
        }
    }

    private void initView() {
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.top_title)).setText(R.string.str_recommend);

        app_recommend = (ListView) findViewById(R.id.app_recommend);
        myAdapter = new MyAdapter();
        app_recommend.setAdapter(myAdapter);
    }

    public void downloadJson() {
        CommonProgressView.showProgressDialog(this, handler, R.string.loading);
        LuxDownloadUtil downloadUtil = new LuxDownloadUtil();
        downloadUtil.download(FILE_URL, rootPath, fileName, new LuxDownloadUtil.OnDownloadListener() {

            @Override
            public void onDownloadSuccess(File downloadFile) {
                Log.i("xcf", "------onDownloadSuccess-----");
                // commit() writes synchronously, so the timestamp is stored before parsing starts.
                mSettings.edit().putLong(RECOMMEND_DOWN_TIME, System.currentTimeMillis()).commit();
                getAppRecommend(downloadFile);
                // Dismissing the dialog and refreshing the adapter are posted to the list view so
                // they run on the UI thread, whichever thread calls this callback.
                app_recommend.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myAdapter != null) {
                            CommonProgressView.dismissProgressDialog();
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
                Log.i("xcf", "------onDownloadFailed-----" + e);
                // A stale file kept from an earlier download is still shown
                getAppRecommend(recommendFile);
                // When no earlier file exists either, getAppRecommend only logs the
                // FileNotFoundException, so the dialog is dismissed over an unchanged list.
                app_recommend.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonProgressView.dismissProgressDialog();
                        myAdapter.notifyDataSetChanged();
                    }
                });

            }
        });
    }

    /**
     * Streams the file with JsonReader; it expects a top-level object whose "app" key holds an
     * array of app objects. Each entry is parsed by readAppInfo and, if it passes the filter,
     * appended to whatever beanList already holds.
     */
    public void getAppRecommend(File file) {
        FileInputStream inputStream = null;
        JsonReader jsonReader = null;
        try {
            inputStream = new FileInputStream(file);
            jsonReader = new JsonReader(new BufferedReader(new InputStreamReader(inputStream, "utf-8")));
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                if ("app".equals(nextName)) {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        //把阅读者指向数组中的对象
                        AppRecommendBean bean = readAppInfo(jsonReader);

                        // An entry is kept only when this app's package is known, the entry names
                        // a different package, and its HW URL contains "appgallery". Example: if
                        // getAppPackage returned "", every entry is dropped; an entry with no
                        // "apppackage" passes the second test because equals(null) is false.
                        if(!LuxUiUtil.isStringNull(appPackage)
                                && !appPackage.equals(bean.apppackage)
                                && !LuxUiUtil.isStringNull(bean.appDownUrl_HW)
                                && bean.appDownUrl_HW.contains("appgallery")){ //过滤自己和非商店的
                            beanList.add(bean);
                        }

                    }
                    jsonReader.endArray();
                }
            } //对象的属性分析结束
            jsonReader.endObject();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // Both objects are null-checked because either constructor may have thrown before it
            // was assigned.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (jsonReader != null) {
                    jsonReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.i("xcf", "---------------beanlist:" + beanList + "size:" + beanList.size());
    }

    /**
     * One app entry; any field missing from the JSON stays null.
     */
    class AppRecommendBean {
        String appIcon;
        String appName;
        String apppackage;
        String appShortIntroduce;
        String appIntroduce;
        String appDownUrl;
        String appDownUrl_HW;
    }

    /**
     * Reads one JSON object from the array. Unknown keys are skipped with skipValue so the reader
     * stays on the next name. On IOException the partly filled bean is still returned, and the
     * caller filters it.
     */
    private AppRecommendBean readAppInfo(JsonReader reader) {
        AppRecommendBean bean = new AppRecommendBean();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("appicon".equals(name)) {
                    bean.appIcon = reader.nextString();
                } else if ("appname".equals(name)) {
                    bean.appName = reader.nextString();
                } else if ("apppackage".equals(name)) {
                    bean.apppackage = reader.nextString();
                } else if ("appshort".equals(name)) {
                    bean.appShortIntroduce = reader.nextString();
                } else if ("appintroduce".equals(name)) {
                    bean.appIntroduce = reader.nextString();
                } else if ("appurl".equals(name)) {
                    bean.appDownUrl = reader.nextString();
                } else if ("appurl_hw".equals(name)) {
                    bean.appDownUrl_HW = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bean;
    }


    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows beanList directly, so notifyDataSetChanged must be called after
            // beanList changes before the list redraws.
            return beanList.size();
        }

        @Override
        public Object getItem(int position) {
            return beanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // ViewHolder pattern: child views are looked up once per inflated row and reused
            // through the tag when the list recycles convertView.
            MyHolder myHolder;
            if (convertView == null) {
                myHolder = new MyHolder();
                // Inflated with a null parent, so the item root's layout params are not resolved
                // against the list.
                convertView = LayoutInflater.from(AppRecommend.this).inflate(R.layout.app_recommend_item, null);
                myHolder.iv = (ImageView) convertView.findViewById(R.id.app_icon);
                myHolder.tv = (TextView) convertView.findViewById(R.id.app_text);
                myHolder.btn = (TextView) convertView.findViewById(R.id.app_btn);
                convertView.setTag(myHolder);
            } else {
                myHolder = (MyHolder) convertView.getTag();
            }

            // Glide loads the icon URL into the recycled image view, replacing any earlier request
            // on that view.
            Glide.with(AppRecommend.this).load(beanList.get(position).appIcon).into(myHolder.iv);
            // The leading spaces indent the first line of the introduction text.
            myHolder.tv.setText("        " + beanList.get(position).appIntroduce);

            // A new listener is set on every bind so a recycled button acts on the current
            // position, not on the row it was first created for.
            myHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An installed app is started through its launcher intent; otherwise a
                    // download URL is opened.
                    if (checkPackInfo(beanList.get(position).apppackage)) {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(beanList.get(position).apppackage);
                        startActivity(intent);
                    } else {
                        try {
                            Uri uri;
                            // Only the "huawei" channel uses appDownUrl_HW; an empty channel or
                            // any other channel uses appDownUrl. Example: channel "xiaomi" gives
                            // appDownUrl.
                            if(!LuxUiUtil.isStringNull(channelName)){
                                if("huawei".equals(channelName)){
                                    uri = Uri.parse(beanList.get(position).appDownUrl_HW);
                                }else{
                                    uri = Uri.parse(beanList.get(position).appDownUrl);
                                }
                            }else{
                                uri = Uri.parse(beanList.get(position).appDownUrl);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(AppRecommend.this,
                                    "请确认你的手机安装了浏览器",
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                }
            });

            return convertView;
        }

        class MyHolder {
            private ImageView iv;
            private TextView tv;
            private TextView btn;
        }
    }

    /**
     * Returns "" instead of throwing when the lookup fails; getAppRecommend then keeps no entries.
     */
    private String getAppPackage(Context context) { // 获得当前的包名
        String packageName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;

        } catch (Exception e) {
        }
        return packageName;
    }
    /**
     * NameNotFoundException is treated as not installed; the result is true only when the package
     * manager returns info for packName.
     */
    private boolean checkPackInfo(String packName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Scans the installed packages one by one; a null or empty name, or an empty package list,
     * gives false.
     */
    private boolean checkAppInstalled(String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> info = packageManager.getInstalledPackages(0);
        if (info == null || info.isEmpty()) {
            return false;
        }
        for (int i = 0; i < info.size(); i++) {
            if (pkgName.equals(info.get(i).packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Picks the directory used both for the cached JSON file and as the download target.
     * getExternalFilesDir is null-checked because it can return null when storage is unavailable,
     * and in that case the internal cache directory is used.
     */
    public String getSdPath(Context context) {
        String cachePath;
        // 外部存储已挂载或不可移除时用外部下载目录，否则用缓存目录
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !isExternalStorageRemovable()) && context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
            cachePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }

    /**
     * @return true:可移除的,ex:可以卸载的SDCARD
     */
    public static boolean isExternalStorageRemovable() {
        // The platform call is only used from Gingerbread on; on older versions storage counts as
        // removable, so getSdPath then depends only on the mount state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }
}
