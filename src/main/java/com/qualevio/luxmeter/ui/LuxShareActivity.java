/*
 * Shows a popup pinned to the bottom of the screen with a grid of two share targets. Tapping a
 * cell passes either an image path or a text string to ShareUtil, then closes the popup. Both
 * values come from the launching Intent. onCreate reads the extras and builds shareImgRes before
 * setView runs, because the adapter reads that array and the inflater when the grid asks for
 * cells. A grid position serves both as the row index into shareImgRes and as the case number in
 * onItemClick, so the two must stay in the same order.
 */
package com.qualevio.luxmeter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.util.ShareUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class LuxShareActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * Intent extra keys for callers: PATH_KEY holds the image path, TITLE_KEY holds a string
	 * resource id, SHARE_IMG_KEY chooses image (true) or text (false), and SHARE_TEXT_KEY holds
	 * the text to share.
	 */
	public static final String PATH_KEY = "path";
	public static final String TITLE_KEY = "title";
	public static final String SHARE_IMG_KEY = "share_img";
	public static final String SHARE_TEXT_KEY = "share_text";
	private LayoutInflater inflater;
	/**
	 * Each row is {drawable id, string id}. The row index is the grid position and the case
	 * handled in onItemClick.
	 */
	int[][] shareImgRes;
	/**
	 * 0 means no title was passed, and then the layout's own title text is kept.
	 */
	private int titleStr = 0;
	TextView shareTitleView;
	private String imgPath;
	private String shareText;
	private boolean isShareImg = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is made full width and 200 dp tall, with gravity at the bottom and zero decor
		// padding, so the popup sits flush along the bottom edge.
		setWindow();
		setContentView(R.layout.share_pop_layout);
		imgPath = getIntent().getStringExtra(PATH_KEY);
		titleStr = getIntent().getIntExtra(TITLE_KEY, 0);
		isShareImg = getIntent().getBooleanExtra(SHARE_IMG_KEY, true);
		shareText = getIntent().getStringExtra(SHARE_TEXT_KEY);
		// This must be built before setView, since the adapter's getCount reads it as soon as it
		// is attached.
		shareImgRes = new int[][]{
				{R.drawable.share_qq,R.string.share_qq_str},
				{R.drawable.share_wechat,R.string.share_wechat_str}
		};
		setView();
	}
	
	private void setWindow(){
		Window win = this.getWindow();
		win.getDecorView().setPadding(0, 0,0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = LuxUiUtil.dp2px(this, 200);
		lp.gravity = Gravity.BOTTOM;
		win.setAttributes(lp);
	}
	
	private void setView(){
		inflater = LayoutInflater.from(this);
		GridView gv = (GridView) findViewById(R.id.share_girdview);
		gv.setAdapter(new ShareAdapter());
		gv.setOnItemClickListener(this);
		shareTitleView = (TextView) findViewById(R.id.share_text);
		if(titleStr != 0){
			shareTitleView.setText(titleStr);
		}
		findViewById(R.id.share_close).setOnClickListener(this);
	}
	
	class ShareAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return shareImgRes.length;
		}

		@Override
		public Object getItem(int position) {
			return shareImgRes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.image_text_vertical, null);
			ImageView iv = (ImageView) v.findViewById(R.id.item_image);
			TextView tv = (TextView) v.findViewById(R.id.item_text);
			// This guard keeps an out-of-range position from indexing past the array; such a cell
			// keeps the layout's default image and text.
			if(position < shareImgRes.length){
				iv.setImageResource(shareImgRes[position][0]);
				tv.setText(shareImgRes[position][1]);
			}
			return v;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Cases 0 and 1 match rows 0 and 1 of shareImgRes. Each passes the image path or the text,
		// as chosen by isShareImg, and then finishes. Any other position does nothing and leaves
		// the popup open.
		switch (position) {
		case 0://腾讯QQ
			if(isShareImg){
				ShareUtil.shareForQQ(this, imgPath);
			}else{
				ShareUtil.shareForQQText(this, shareText);
			}
			finish();
			break;
		case 1://微信
			if(isShareImg){
				ShareUtil.shareForWechat(this, imgPath);
			}else{
				ShareUtil.shareForWechatText(this, shareText);
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_close:
			// The close button goes through onBackPressed, so the back key and the button close
			// the popup the same way.
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// This calls finish directly rather than super.onBackPressed.
		finish();
	}
}
