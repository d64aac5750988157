/*
 * Settings screen with a sized header, a version label, four icon rows and two toggles. The
 * show_dialog checkbox is the inverse of the not_open_key preference that LuxLoupeFragment reads
 * before saving, so a checked box means the name dialog appears. The recommendation row follows a
 * flag in LuxRecommendUtil that a text button flips, but it stays hidden unless the channel name
 * matches one value. The agreement and privacy rows open pages in the in-app web view, with the
 * address chosen by the channel name read in onCreateView.
 */
package com.qualevio.luxmeter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.ui.LuxAppRecommend;
import com.qualevio.luxmeter.ui.LuxFeedbackActivity;
import com.qualevio.luxmeter.ui.LuxSimpleWebView;
import com.qualevio.luxmeter.util.LuxRecommendUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class LuxMyFragment extends BaseFragment implements View.OnClickListener{
    private CheckBox show_dialog;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-syncs the checkbox when visibility changes, because the save dialog on another screen
        // can change the same preference. The null check in setCheckbox covers calls made before
        // the view exists.
        setCheckbox();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.my_layout,container,false);
        // Read once per view creation; onClick uses it to pick page addresses.
        channel = LuxUiUtil.getChannelName(Myapp.mContext);
        initView(view);

        return view;
    }

    private String channel;

    private void initView(View view) {
        View my_top_root = view.findViewById(R.id.my_top_root);
        my_top_root.getLayoutParams().width=Myapp.getmSWidth();
        // The header keeps a 1080:441 shape at full screen width. Multiplying before dividing
        // keeps integer precision; for example, width 720 gives 720*441/1080 = 294.
        my_top_root.getLayoutParams().height=Myapp.getmSWidth()*441/1080;

        TextView my_version = view.findViewById(R.id.my_version);
        my_version.setText("V"+Myapp.getAppVersionName());

        setImageText(view,R.id.protoco_layout, R.drawable.icon_protoco,R.string.str_protoco);
        setImageText(view,R.id.secret_layout, R.drawable.icon_secret,R.string.str_secret);
        setImageText(view,R.id.recommend_layout, R.drawable.icon_recommmend,R.string.str_recommend);
        setImageText(view,R.id.feedback_layout, R.drawable.icon_feedback,R.string.str_feedback);

        show_dialog = view.findViewById(R.id.show_dialog);
        show_dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored inverted: checking the box clears the skip flag, so the name dialog shows
                // again.
                Myapp.mSettings.edit().putBoolean("not_open_key",!isChecked).commit();
            }
        });
        // Runs after the listener is attached. If the state changes, the listener writes back the
        // same value that was just read, leaving the preference unchanged.
        setCheckbox();

        recommend_layout = view.findViewById(R.id.recommend_layout);
        line6 = view.findViewById(R.id.line6);
        show_dismiss_rec = view.findViewById(R.id.show_dismiss_rec);
        show_dismiss_rec.setOnClickListener(this);
        setShowRec();
    }

    private void setCheckbox() {
        if(show_dialog!=null){
            boolean not_open=Myapp.mSettings.getBoolean("not_open_key",false);
            show_dialog.setChecked(!not_open);
        }
    }

    private void setShowRec(){
        // Runs before isShowRecommend is read, on every refresh.
        LuxRecommendUtil.setCsjRecommend();

        // The button text offers the opposite of the current state, while the row and its divider
        // line6 follow the flag.
        if(LuxRecommendUtil.isShowRecommend()){
            show_dismiss_rec.setText(R.string.dismiss_rec);
            recommend_layout.setVisibility(View.VISIBLE);
            line6.setVisibility(View.VISIBLE);
        }else{
            show_dismiss_rec.setText(R.string.show_rec);
            recommend_layout.setVisibility(View.GONE);
            line6.setVisibility(View.GONE);
        }

        // This check runs last, so for any other channel the row and divider end up hidden
        // whatever the flag says.
        if(!"huawei".equals(LuxUiUtil.getChannelName(context))){
            recommend_layout.setVisibility(View.GONE);
            line6.setVisibility(View.GONE);
        }
    }

    /**
     * Wires one reusable row: the row gets the click listener, and its children with ids image and
     * text receive the icon and label. Each row layout passed in must therefore contain both ids.
     */
    private void setImageText(View view,int layoutId,int drawId,int strId) {
        View layout = view.findViewById(layoutId);
        layout.setOnClickListener(this);
        ImageView image = layout.findViewById(R.id.image);
        image.setImageResource(drawId);
        TextView text = layout.findViewById(R.id.text);
        text.setText(strId);
    }

    private View recommend_layout;
    private ImageView line6;
    private TextView show_dismiss_rec;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.protoco_layout:
                String url= "http://docs.example/ql/luxmeter_user.html";

                // Two channels keep the default page and two others get their own variant. Any
                // other channel, including a null name, falls through to the default.
                if("huawei".equals(channel)||"xiaomi".equals(channel)){
                    url="http://docs.example/ql/luxmeter_user.html";
                }else if("vivo".equals(channel)){
                    url="http://docs.example/ql/luxmeter_user_vivo.html";
                }else if("baidu".equals(channel)){
                    url="http://docs.example/ql/luxmeter_user_baidu.html";
                }
                Intent intent= new Intent(context, LuxSimpleWebView.class);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.secret_layout:
                String url1= "http://docs.example/ql/luxmeter_secret.html";

                // Same channel mapping as the agreement row, applied to the privacy pages.
                if("huawei".equals(channel)||"xiaomi".equals(channel)){
                    url1="http://docs.example/ql/luxmeter_secret.html";
                }else if("vivo".equals(channel)){
                    url1="http://docs.example/ql/luxmeter_secret_vivo.html";
                }else if("baidu".equals(channel)){
                    url1="http://docs.example/ql/luxmeter_secret_baidu.html";
                }
                Intent intent1= new Intent(context, LuxSimpleWebView.class);
                intent1.putExtra("url", url1);
                startActivity(intent1);
                break;
            case R.id.recommend_layout:
                startActivity(new Intent(context, LuxAppRecommend.class));
                break;
            case R.id.feedback_layout:
                startActivity(new Intent(context, LuxFeedbackActivity.class));
                break;
            case R.id.show_dismiss_rec:
                // Flips the stored flag, then rebuilds the visibility and the button label from
                // it.
                LuxRecommendUtil.setShowRecommend(!LuxRecommendUtil.isShowRecommend());
                setShowRec();
                break;
            default:
                break;

        }
    }
}
