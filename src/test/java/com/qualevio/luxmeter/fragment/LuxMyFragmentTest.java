/*
 * Drives the main activity under Robolectric to the "my" tab and checks what its rows do: the
 * version label, the agreement and privacy rows that start a web-view screen with a url extra, the
 * recommend and feedback rows, the toggle that hides the recommend entry, and the checkbox tied to
 * the stored not_open_key setting. Each test calls myPage first. It builds a fresh activity and
 * keeps it in main, so click and assertOpens can read the intents that this activity started. The
 * last test edits the package meta-data before myPage, so the fragment reads the changed channel
 * when it is built.
 */
package com.qualevio.luxmeter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.ui.LuxAppRecommend;
import com.qualevio.luxmeter.ui.LuxFeedbackActivity;
import com.qualevio.luxmeter.ui.LuxMainActivity;
import com.qualevio.luxmeter.ui.LuxSimpleWebView;
import com.qualevio.luxmeter.util.LuxRecommendUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuxMyFragmentTest {

    /**
     * Set by myPage; click reads started intents from this activity, so myPage must run before any
     * click.
     */
    private LuxMainActivity main;

    /** 主界面切到第四页，返回“我的”页面 */
    private View myPage() {
        // setup runs create, start, resume and visible, so the tab bar and fragment views exist
        // before the click.
        main = Robolectric.buildActivity(LuxMainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        // Searches every fragment the manager holds instead of assuming a position, because the
        // pager may hold the other pages too.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LuxMyFragment) {
                return f.getView();
            }
        }
        // Fails the test here rather than letting a null view cause a NullPointerException later.
        throw new AssertionError("no LuxMyFragment");
    }

    private Intent click(View page, int id) {
        page.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off the queue, so each click returns only the
        // intent it started, or null if it started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen, Intent intent) {
        // Reads the class through the intent's component; an intent without an explicit component
        // would throw here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void versionShowsAndAgreementAndPrivacyOpenTheirPages() {
        View page = myPage();
        assertEquals("V1.0", ((TextView) page.findViewById(R.id.my_version)).getText().toString());
        Intent protoco = click(page, R.id.protoco_layout);
        assertOpens(LuxSimpleWebView.class, protoco);
        assertEquals("http://docs.example/ql/luxmeter_user.html", protoco.getStringExtra("url"));
        Intent secret = click(page, R.id.secret_layout);
        assertEquals("http://docs.example/ql/luxmeter_secret.html", secret.getStringExtra("url"));

        // Starts the web-view screen with the exact intent the privacy row produced, so the url
        // extra arrives as the app sends it.
        LuxSimpleWebView web = Robolectric.buildActivity(LuxSimpleWebView.class, secret).setup().get();
        // Expects the WebView to be the only child of the content frame, i.e. set directly as the
        // content view.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://docs.example/ql/luxmeter_secret.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void recommendAndFeedbackOpenTheirScreens() {
        View page = myPage();
        assertEquals(View.VISIBLE, page.findViewById(R.id.recommend_layout).getVisibility());
        assertOpens(LuxAppRecommend.class, click(page, R.id.recommend_layout));
        assertOpens(LuxFeedbackActivity.class, click(page, R.id.feedback_layout));
    }

    @Test
    public void showHideFlipsTheRecommendEntryAndItsText() {
        View page = myPage();
        TextView showDismiss = (TextView) page.findViewById(R.id.show_dismiss_rec);
        // Starts in the shown state, where the toggle offers to dismiss.
        assertEquals(main.getString(R.string.dismiss_rec), showDismiss.getText().toString());
        showDismiss.performClick();
        // One click stores the hidden state in LuxRecommendUtil, switches the label to the show
        // text and hides both the entry and its divider line6.
        assertFalse(LuxRecommendUtil.isShowRecommend());
        assertEquals(main.getString(R.string.show_rec), showDismiss.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.recommend_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.line6).getVisibility());
        // A second click restores the entry, which shows the toggle works both ways.
        showDismiss.performClick();
        assertTrue(LuxRecommendUtil.isShowRecommend());
        assertEquals(View.VISIBLE, page.findViewById(R.id.recommend_layout).getVisibility());
    }

    @Test
    public void theCheckboxSetsWhetherSavingAsksForANameAndFollowsTheSetting() {
        View page = myPage();
        CheckBox ask = (CheckBox) page.findViewById(R.id.show_dialog);
        // Checked while not_open_key is unset or false; one click stores true.
        assertTrue(ask.isChecked());
        ask.performClick();
        assertTrue(Myapp.mSettings.getBoolean("not_open_key", false));
        // 测光页的保存对话框改了设置，回到本页时勾选随之更新
        Myapp.mSettings.edit().putBoolean("not_open_key", false).commit();
        // Leaving for the light meter tab and coming back makes the page read the setting again;
        // ask is the same view object, so its new state shows that refresh.
        main.findViewById(R.id.tab_loupe).performClick();
        main.findViewById(R.id.tab_my).performClick();
        assertTrue(ask.isChecked());
    }

    @Test
    public void onAnotherChannelTheRecommendEntryIsHiddenAndItsOwnAddressesOpen() {
        // The channel is written into the application meta-data before the activity exists, so the
        // fragment sees it when it creates its view.
        shadowOf(Myapp.mContext.getPackageManager()).getInternalMutablePackageInfo(Myapp.mContext.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "vivo");
        View page = myPage();
        // On this channel the recommend entry starts hidden, and both document rows pass
        // channel-specific addresses.
        assertEquals(View.GONE, page.findViewById(R.id.recommend_layout).getVisibility());
        assertEquals("http://docs.example/ql/luxmeter_user_vivo.html",
                click(page, R.id.protoco_layout).getStringExtra("url"));
        assertEquals("http://docs.example/ql/luxmeter_secret_vivo.html",
                click(page, R.id.secret_layout).getStringExtra("url"));
    }
}
