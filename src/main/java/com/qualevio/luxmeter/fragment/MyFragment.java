/*
 * Builds the "my" settings page: a header sized from the screen width, the app version, and four
 * tappable rows for the user terms, the privacy page, feedback and app recommendations. The
 * fragment is the click listener for every row and for the recommendation toggle, and onClick
 * routes by view id. Row visibility is recomputed in setShowRec both at creation and after each
 * toggle, from the stored preference and the build's channel name. onResume and onPause bracket
 * the page for MobclickAgent page tracking.
 */
package com.qualevio.luxmeter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.ui.AppRecommend;
import com.qualevio.luxmeter.ui.LuxFeedbackActivity;
import com.qualevio.luxmeter.ui.LuxSimpleWebView;
import com.qualevio.luxmeter.util.RecommendUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Kept as fields because setShowRec must reach the toggle label, the recommend row and its
     * divider again after every toggle click.
     */
    private TextView show_dismiss_rec;
    private View recommend_layout;
    private ImageView line5;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        View topRoot = view.findViewById(R.id.my_top_root);
        topRoot.getLayoutParams().width = Myapp.getmSWidth();
        // The header keeps a 1080:441 shape, so its height tracks the screen width; a 1080 px wide
        // screen gives 441 px and a 720 px one gives 720 * 441 / 1080 = 294 px. The multiply runs
        // before the integer divide to keep precision.
        topRoot.getLayoutParams().height = Myapp.getmSWidth() * 441 / 1080;
        TextView version = view.findViewById(R.id.my_version);
        version.setText("V" + Myapp.getAppVersionName());

        // Each row layout must contain child views with ids image and text, which setImageText
        // fills; registering the click listener there is what makes these four rows reach onClick.
        setImageText(view, R.id.protoco_layout, R.drawable.icon_protoco, R.string.str_protoco);
        setImageText(view, R.id.secret_layout, R.drawable.icon_secret, R.string.str_secret);
        setImageText(view, R.id.recommend_layout, R.drawable.icon_recommmend, R.string.str_recommend);
        setImageText(view, R.id.feedback_layout, R.drawable.icon_feedback, R.string.str_feedback);

        recommend_layout = view.findViewById(R.id.recommend_layout);
        line5 = view.findViewById(R.id.line5);
        show_dismiss_rec = view.findViewById(R.id.show_dismiss_rec);
        show_dismiss_rec.setOnClickListener(this);

        // Runs once here so the toggle label and row visibility match the saved preference before
        // the first draw.
        setShowRec();
    }

    private void setShowRec() {
        RecommendUtil.setCsjRecommend();
        // The label always names the opposite action: while recommendations show it offers to
        // dismiss them, and while they are hidden it offers to show them.
        if (RecommendUtil.isShowRecommend()) {
            show_dismiss_rec.setText(R.string.dismiss_rec);
            recommend_layout.setVisibility(View.VISIBLE);
            line5.setVisibility(View.VISIBLE);
        } else {
            show_dismiss_rec.setText(R.string.show_rec);
            recommend_layout.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
        }
        // This check runs after the preference branch and overrides it: outside one channel the
        // row and divider are hidden even when the preference is on, though the label still
        // follows the preference.
        if (!"huawei".equals(LuxUiUtil.getChannelName(context))) {
            recommend_layout.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the row up by fatherId inside the inflated page, then searches only that row for image
     * and text, so several rows can reuse the same child ids.
     */
    private void setImageText(View view, int fatherId, int imgId, int strId) {
        View father = view.findViewById(fatherId);
        father.setOnClickListener(this);
        ImageView image = father.findViewById(R.id.image);
        image.setImageResource(imgId);
        TextView text = father.findViewById(R.id.text);
        text.setText(strId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_dismiss_rec:
                // Flips the stored preference first, so the setShowRec call that follows reads the
                // new value.
                RecommendUtil.setShowRecommend(!RecommendUtil.isShowRecommend());
                setShowRec();
                break;
            case R.id.protoco_layout:
                // The default terms page; only two channel names switch to a separate variant
                // page, and every other channel keeps this default. The chosen address goes to the
                // web view activity under the "url" extra.
                String url = "http://app-docs.example/ql/luxmeter_user.html";
                if ("huawei".equals(LuxUiUtil.getChannelName(Myapp.mContext)) ||
                        "xiaomi".equals(LuxUiUtil.getChannelName(Myapp.mContext))) {
                    url = "http://app-docs.example/ql/luxmeter_user.html";
                } else if ("vivo".equals(LuxUiUtil.getChannelName(Myapp.mContext)) ||
                        "oppo".equals(LuxUiUtil.getChannelName(Myapp.mContext))) {
                    url = "http://app-docs.example/ql/luxmeter_user_vivo.html";
                }
                Intent intent = new Intent(context, LuxSimpleWebView.class);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.secret_layout:
                // Same channel rule as the terms page, applied to the privacy page.
                String url1 = "http://app-docs.example/ql/luxmeter_secret.html";
                if ("huawei".equals(LuxUiUtil.getChannelName(Myapp.mContext)) ||
                        "xiaomi".equals(LuxUiUtil.getChannelName(Myapp.mContext))) {
                    url1 = "http://app-docs.example/ql/luxmeter_secret.html";
                } else if ("vivo".equals(LuxUiUtil.getChannelName(Myapp.mContext)) ||
                        "oppo".equals(LuxUiUtil.getChannelName(Myapp.mContext))) {
                    url1 = "http://app-docs.example/ql/luxmeter_secret_vivo.html";
                }
                Intent intent1 = new Intent(context, LuxSimpleWebView.class);
                intent1.putExtra("url", url1);
                startActivity(intent1);
                break;
            case R.id.feedback_layout:
                startActivity(new Intent(context, LuxFeedbackActivity.class));
                break;
            case R.id.recommend_layout:
                startActivity(new Intent(context, AppRecommend.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with onPageEnd in onPause under the same page name so the tracked page
        // visits open and close together.
        MobclickAgent.onPageStart("MyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFragment");
    }
}
