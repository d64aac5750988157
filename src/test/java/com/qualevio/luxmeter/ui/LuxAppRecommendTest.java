/*
 * Tests for both recommendation screens. Each test writes a JSON list where the screen looks for
 * its cache, marks it as fresh, and only then runs the activity's lifecycle. It then reads the
 * rows from the ListView adapter. The tests expect some entries to be dropped: the app's own
 * package, and an entry whose appurl_hw is not on the store host. A tapped row opens the store
 * page for an app that is not installed, or launches the app when it is installed.
 */
package com.qualevio.luxmeter.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileWriter;

/**
 * 推荐列表来自缓存文件：下载地址是写死的远程地址，测试不联网，只测读缓存之后的部分
 */
@RunWith(RobolectricTestRunner.class)
public class LuxAppRecommendTest {

    /**
     * An android.resource uri to a drawable packaged with the app, used as an entry's icon.
     */
    private static final String ICON = "android.resource://com.qualevio.luxmeter/drawable/icon_recommmend";
    /**
     * A complete entry plus an unknown "extra" array; the tests expect parsing to skip it and
     * still list the entry.
     */
    private static final String GOOD = "{\"appicon\":\"" + ICON + "\",\"appname\":\"Ruler\",\"apppackage\":\"com.other.ruler\","
            + "\"appintroduce\":\"A ruler\",\"appurl\":\"https://apps.example/ruler\","
            + "\"appurl_hw\":\"https://appgallery.example/ruler\",\"extra\":[1,2]}";
    /**
     * Only the introduction, package and store url are set; the first test registers this package
     * as installed.
     */
    private static final String INSTALLED = "{\"appintroduce\":\"A compass\",\"apppackage\":\"com.other.compass\","
            + "\"appurl_hw\":\"https://appgallery.example/compass\"}";
    /**
     * Names the app's own package; both screens are expected to leave it out.
     */
    private static final String SELF = "{\"appintroduce\":\"Itself\",\"apppackage\":\"com.qualevio.luxmeter\","
            + "\"appurl_hw\":\"https://appgallery.example/lux\"}";
    /**
     * Its appurl_hw host differs from the store host of the kept entries; it is expected to be
     * left out.
     */
    private static final String NOT_IN_STORE = "{\"appintroduce\":\"Elsewhere\",\"apppackage\":\"com.other.web\","
            + "\"appurl_hw\":\"https://apps.example/web\"}";

    /** 把 json 写到界面读取缓存的位置（并记下刚下载过），再打开界面，返回列表 */
    private ListView open(ActivityController<? extends Activity> controller, String json) throws Exception {
        // get() creates the activity without running onCreate, so the cache path can be asked for
        // before the screen reads it.
        Activity screen = controller.get();
        // Both screen classes expose getSdPath; the cast picks the one this controller built.
        String dir = screen instanceof LuxAppRecommend ? ((LuxAppRecommend) screen).getSdPath(Myapp.mContext)
                : ((AppRecommend) screen).getSdPath(Myapp.mContext);
        // The directory may not exist in a fresh sandbox, and FileWriter would fail without it.
        new File(dir).mkdirs();
        FileWriter writer = new FileWriter(new File(dir, ".app_file"));
        writer.write(json);
        writer.close();
        // commit() writes synchronously, so the time is stored before setup() runs onCreate and
        // reads it.
        Myapp.mSettings.edit().putLong(LuxAppRecommend.RECOMMEND_DOWN_TIME, System.currentTimeMillis()).commit();
        controller.setup();
        return (ListView) screen.findViewById(R.id.app_recommend);
    }

    /**
     * A fresh row view is built for the position, its button is clicked, and the intent that click
     * started is returned (null if none).
     */
    private Intent tap(ListView list, int position) {
        View item = list.getAdapter().getView(position, null, list);
        item.findViewById(R.id.app_btn).performClick();
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void listsTheStoreAppsOfTheCachedFileAndOpensTheirPages() throws Exception {
        // The compass package gets an activity with a MAIN/LAUNCHER filter, so the package manager
        // reports it installed and launchable.
        ComponentName compass = new ComponentName("com.other.compass", "com.other.compass.Main");
        ShadowPackageManager pm = shadowOf(Myapp.mContext.getPackageManager());
        pm.addActivityIfNotPresent(compass);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(compass, launcher);

        // Order: self, good, not-in-store, installed. Only good (row 0) and installed (row 1)
        // should remain.
        ListView list = open(Robolectric.buildActivity(LuxAppRecommend.class),
                "{\"app\":[" + SELF + "," + GOOD + "," + NOT_IN_STORE + "," + INSTALLED + "]}");
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        TextView text = (TextView) adapter.getView(0, null, list).findViewById(R.id.app_text);
        // trim() allows for whitespace around the shown introduction.
        assertEquals("A ruler", text.getText().toString().trim());

        Intent store = tap(list, 0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page comes from appurl_hw, not from appurl.
        assertEquals("https://appgallery.example/ruler", store.getDataString());
        // The installed app's row launches the registered launcher activity instead of a store
        // page.
        assertEquals(compass, tap(list, 1).getComponent());
    }

    @Test
    public void aTruncatedCacheKeepsTheEntriesReadBeforeTheBreak() throws Exception {
        ListView list = open(Robolectric.buildActivity(LuxAppRecommend.class),
                "{\"app\":[" + GOOD + ",{\"appname\":\"Cut");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void thePlainScreenListsTheSameCache() throws Exception {
        ListView list = open(Robolectric.buildActivity(AppRecommend.class),
                "{\"app\":[" + SELF + "," + GOOD + "]}");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("https://appgallery.example/ruler", tap(list, 0).getDataString());
    }
}
