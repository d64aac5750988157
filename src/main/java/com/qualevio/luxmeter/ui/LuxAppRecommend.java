/*
 * Shows a list of recommended apps. The list comes from a JSON file kept in app storage, which is
 * downloaded again when it is missing or older than twelve hours. onCreate builds the list view
 * and adapter before initData chooses between parsing the stored file and downloading a fresh one,
 * so the adapter already exists when either path refreshes it. Parsed entries go into beanList,
 * which the adapter reads by position. Each row's button either opens the installed app or opens a
 * download link chosen by the build channel.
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
import com.qualevio.luxmeter.view.LuxCommonProgressView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LuxAppRecommend extends BaseActivity {

    private ListView app_recommend;

    /**
     * Directory holding the stored JSON file, set once in initData by getSdPath.
     */
    private String rootPath;

    private MyAdapter myAdapter;
    /**
     * Remote JSON source; downloadJson saves it into rootPath under fileName, so it becomes the
     * same file that initData checks.
     */
    private static final String FILE_URL = "https://img.example/apprecommend/apprecommend.json";

    /**
     * The leading dot hides the file in directory listings; initData and downloadJson use the same
     * name, so they refer to one file.
     */
    private static final String fileName = ".app_file";
    //记录上次更新的时间key
    public static final String RECOMMEND_DOWN_TIME = "recommend_downtime";
    //12个小时更新一次 60 * 60 * 1000 * 12;
    public static final long UPDATE_INTERVAL = 60 * 60 * 1000 * 12;
    // 存储上次更新时间的文件
    private SharedPreferences mSettings;


    /**
     * Set in initData and read again by the download failure callback.
     */
    private File recommendFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_recommend_layout);
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // appPackage must be set before initData, because parsing filters entries against it.
        appPackage = getAppPackage(this);
        // 获得当前APP的渠道
        channelName = LuxUiUtil.getChannelName(this);
        // initView must run first, since both branches of initData use myAdapter, which initView
        // creates.
        initView();
        initData();
    }

    private void initData() {
        //先判断文件是否存在或者是否超过保存期限。
        rootPath = getSdPath(this);
        recommendFile = new File(rootPath, fileName);
        //上次下载json的时间
        long downTime = mSettings.getLong(RECOMMEND_DOWN_TIME, 0);
        // Example: with no stored time the default is 0, so the difference is the full current
        // epoch time, far above 43,200,000 ms; a first run therefore downloads even if the file
        // exists.
        if (!recommendFile.exists() || System.currentTimeMillis() - downTime >= UPDATE_INTERVAL) {
            // 不存在文件/时间溢出 去下载新文件
            downloadJson();
        } else {
            //  解析文件
            getAppRecommend(recommendFile);
            // This branch parses on the calling thread, so the adapter is refreshed directly
            // without posting.
            myAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        TextView main_title = (TextView) findViewById(R.id.top_title);
        main_title.setText(R.string.str_recommend);
        app_recommend = (ListView) findViewById(R.id.app_recommend);
        myAdapter = new MyAdapter();
        app_recommend.setAdapter(myAdapter);
    }


    public void downloadJson() {
        // The handler passed here closes the dialog when it gets message 1000; both download
        // callbacks also close it themselves.
        LuxCommonProgressView.showProgressDialog(LuxAppRecommend.this, handler, R.string.loading);
        new LuxDownloadUtil().download(FILE_URL, rootPath, fileName, new LuxDownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.i("xcf", "------onDownloadSuccess-----");
                // The time is stored before parsing, so a launch within the next twelve hours
                // reads this file even if parsing yields no entries.
                mSettings.edit().putLong(RECOMMEND_DOWN_TIME, System.currentTimeMillis()).commit();
                getAppRecommend(file);
                //拿到数据后，刷新界面
                app_recommend.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myAdapter != null) {
                            LuxCommonProgressView.dismissProgressDialog();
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
                app_recommend.post(new Runnable() {
                    @Override
                    public void run() {
                        LuxCommonProgressView.dismissProgressDialog();
                        myAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Streams the file with JsonReader, expecting a top-level object whose "app" key holds an
     * array of app objects. Matching entries are appended to beanList, which is not cleared first.
     * Parse and I/O errors are caught and logged, and any entries added before the error stay in
     * the list.
     */
    public void getAppRecommend(File file) {
        //解析 JSON数据
        FileInputStream input = null;
        JsonReader json = null;

        try {
            input = new FileInputStream(file);
            //2.将一个输入流包装为JSONReader流
            json = new JsonReader(new BufferedReader(new InputStreamReader(input, "utf-8")));
            //以整个对象为起始
            json.beginObject();
            while (json.hasNext()) {
                //得到当前保存的 key 是否是app、如果是 继续解析数组
                String name = json.nextName();
                if ("app".equals(name)) {
                    json.beginArray();
                    while (json.hasNext()) {
                        AppRecommendBean bean = readAppInfo(json);
                        // Example: an entry for another package whose Huawei URL contains
                        // "appgallery" is added. An entry for this app's own package, or one with
                        // no Huawei URL, is dropped. Nothing is kept when appPackage is unknown.
                        if (!LuxUiUtil.isStringNull(appPackage) && !appPackage.equals(bean.apppackage) && !LuxUiUtil.isStringNull(bean.appDownUrl_HW) && bean.appDownUrl_HW.contains("appgallery")) {
                            beanList.add(bean);
                        }
                    }
                    json.endArray();
                }
            }
            json.endObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // 关闭流
            try {
                // Runs on success and on failure alike; each close is guarded because either
                // object is null if opening failed.
                if (input != null) input.close();
                if (json != null) json.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i("xcf", "---------------beanlist:" + beanList + "size:" + beanList.size());

    }

    /**
     * 读取单个推荐应用节点的数据
     */
    private AppRecommendBean readAppInfo(JsonReader reader) {
        // Fills a new bean from one object's known string keys and skips unknown keys with
        // skipValue, so the reader stays in step with the stream. On IOException the partly filled
        // bean is still returned, and any unset fields remain null.
        AppRecommendBean bean = new AppRecommendBean();
        String key = "";
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                key = reader.nextName();
                if ("appicon".equals(key)) {
                    bean.appIcon = reader.nextString();
                } else if ("appname".equals(key)) {
                    bean.appName = reader.nextString();
                } else if ("apppackage".equals(key)) {
                    bean.apppackage = reader.nextString();
                } else if ("appshort".equals(key)) {
                    bean.appShortIntroduce = reader.nextString();
                } else if ("appintroduce".equals(key)) {
                    bean.appIntroduce = reader.nextString();
                } else if ("appurl".equals(key)) {
                    bean.appDownUrl = reader.nextString();
                } else if ("appurl_hw".equals(key)) {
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


    /**
     * Only message code 1000 is handled, and it closes the progress dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                LuxCommonProgressView.dismissProgressDialog();
            }
        }

        ;
    };
    private String appPackage;
    private String channelName;

    /**
     * Shared by parsing and the adapter; the adapter reads it by position, so each change must be
     * followed by notifyDataSetChanged for the rows to match.
     */
    private ArrayList<AppRecommendBean> beanList = new ArrayList<>();


    /**
     * Holds one JSON entry; a field stays null when its key is absent from that entry.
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

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Reuses recycled rows by storing the holder in the view's tag, which saves repeated
            // findViewById calls.
            MyHolder myHolder = null;
            if (view == null) {
                myHolder = new MyHolder();
                view = LayoutInflater.from(LuxAppRecommend.this).inflate(R.layout.app_recommend_item, null);
                myHolder.iv = (ImageView) view.findViewById(R.id.app_icon);
                myHolder.tv = (TextView) view.findViewById(R.id.app_text);
                myHolder.btn = (TextView) view.findViewById(R.id.app_btn);
                view.setTag(myHolder);

            } else {
                myHolder = (MyHolder) view.getTag();
            }
            // Glide loads the icon URL into this row's image view and does not block getView.
            Glide.with(LuxAppRecommend.this).load(beanList.get(position).appIcon).into(myHolder.iv);
            // Shows the full introduction, not the name; the leading spaces indent its first line.
            myHolder.tv.setText("        " + beanList.get(position).appIntroduce);
            // A new listener is set on every bind, so a recycled row's button acts on the row's
            // current position.
            myHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 先检测这个包名所对应的app是否已经安装。然后做出相应处理。
                    boolean isInstalled = checkPackInfo(beanList.get(position).apppackage);
                    if (isInstalled) {
                        // Reached only after checkPackInfo found the package, so the app is opened
                        // through its launcher entry.
                        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(beanList.get(position).apppackage);
                        startActivity(launchIntentForPackage);
                    } else {
                        //没有安装 去浏览器 下载
                        try {
                            Uri uri;
                            // Only the "huawei" channel uses appDownUrl_HW; any other channel, or
                            // an empty one, uses appDownUrl.
                            if (!LuxUiUtil.isStringNull(channelName)) {
                                if ("huawei".equals(channelName)) {
                                    uri = Uri.parse(beanList.get(position).appDownUrl_HW);
                                } else {
                                    uri = Uri.parse(beanList.get(position).appDownUrl);
                                }
                            } else {
                                uri = Uri.parse(beanList.get(position).appDownUrl);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            // Any exception from parsing the URL or starting the view intent, such
                            // as no app that can handle it, ends here with a toast asking the user
                            // to confirm a browser is installed.
                            Toast.makeText(LuxAppRecommend.this, "请确认你的手机安装了浏览器", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            });
            return view;
        }

        //优化holder
        class MyHolder {
            private ImageView iv;
            private TextView tv;
            private TextView btn;
        }
    }

    /**
     * Asks the package manager for this app's own package info; on any exception it returns the
     * empty string set above.
     */
    private String getAppPackage(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).packageName;
        } catch (Exception e) {

        }
        return packageName;
    }

    /**
     * 检测是否有相应包名的应用
     *
     * @param packageName 需要检测的应用包名
     * @return 如果有这个应用则返回true 否则返回false
     */
    private boolean checkPackInfo(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed;
        // catching it leaves packageInfo null, so the method returns false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }


    /**
     * 检查包名是否存在
     */
    private boolean checkAppInstalled(String pkgName) {
        // Scans every installed package one by one. It returns false for a null or empty name, or
        // when the package list is null or empty.
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        List<PackageInfo> info = getPackageManager().getInstalledPackages(0);
        if (info == null || info.isEmpty())
            return false;
        for (int i = 0; i < info.size(); i++) {
            if (pkgName.equals(info.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 目录
     */
    public String getSdPath(Context context) {
        String cachePath = null;
        // Prefers the app-specific Downloads directory on external storage when storage is mounted
        // or not removable and the directory can be resolved; otherwise it falls back to the
        // internal cache directory.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !isExternalStorageRemovable()) && context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {

            cachePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }

    /**
     * 判断外部存储是否可移除
     */
    public static boolean isExternalStorageRemovable() {
        // On releases older than Gingerbread the method treats storage as removable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }
}
