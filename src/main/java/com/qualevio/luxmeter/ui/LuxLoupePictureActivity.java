/*
 * Shows a picture inside a LuxDrawView sized to the screen width and the screen height minus a 44
 * dp toolbar, and reports the angle and radian that the view measures through the result callback.
 * The toolbar loads a new picture from the camera or the gallery after a runtime permission check,
 * or opens a popup that picks a GPUImage filter. mBitmap is the unfiltered source: each new
 * picture replaces it, and setMirror and the tone seek bar render filtered copies of it into the
 * view. onCreate must run initData first because it computes the sizes the later steps use, and
 * initDrawView before initSeekView because the seek view reads drawView.radius.
 */
package com.qualevio.luxmeter.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevio.luxmeter.BaseActivity;
import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.mycamera.GPUImageFilterTools;
import com.qualevio.luxmeter.util.LuxUiUtil;
import com.qualevio.luxmeter.util.LuxUriPathConvert;
import com.qualevio.luxmeter.view.LuxDrawView;
import com.qualevio.luxmeter.view.LuxMirrorPopWindow;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class LuxLoupePictureActivity extends BaseActivity implements View.OnClickListener, LuxDrawView.PicCallback,
		LuxMirrorPopWindow.MirrorCallback {
	RelativeLayout picture_layout;
	LuxDrawView drawView;
	/**
	 * Request codes that onActivityResult uses to tell a finished capture from a finished gallery
	 * pick.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 11;// 拍照
	private static final int PHOTO_SELECT_PIC = 14;//相册图片
	/**
	 * Capture target set by startCapture and read back in onActivityResult when the camera returns
	 * OK.
	 */
	private File tempFile;
	DecimalFormat twoDigitFormat;
	DecimalFormat oneDigitFormat;
	DecimalFormat format;
	private TextView degree;
	private TextView radian;
	private TextView sangle;
	private TextView sradian;
	ImageView gallery;
	SeekBar sizeSeekbar;
	TextView seek_zoom_size;
	ImageView top_right_img2;
	int picLayoutWidth;
	int picLayoutHeight;
	float halfW;
	float widthCell;
	/**
	 * Index of the last filter chosen in the popup, handed back to the popup so it can show the
	 * current choice.
	 */
	private int selectPos = 0;
	/**
	 * Owned source bitmap, recycled through clearBmp when it is replaced or the activity is
	 * destroyed; drawView always receives copies, never this instance.
	 */
	Bitmap mBitmap;
	GPUImage gpuImage;
	private GPUImageFilter mNoImageFilter = new GPUImageFilter();
	/**
	 * Starts as a plain GPUImageFilter and is replaced by each setMirror call.
	 */
	private GPUImageFilter mCurrentImageFilter = mNoImageFilter;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	private SeekBar mSeekBar;
	private TextView tone_size;
	private ImageView tone_img;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LuxUiUtil.clearBmp(mBitmap);
		if (drawView != null) {
			drawView.clear();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_layout);

		gpuImage = new GPUImage(this);

		initData();
		initView();
		initDrawView();
		initSeekView();
		setGuide();
	}

	private void initData() {
		twoDigitFormat = new DecimalFormat("#.##");
		oneDigitFormat = new DecimalFormat("#.#");
		format = new DecimalFormat("0.0");

		picLayoutWidth = Myapp.getmSWidth();
		// Leaves the 44 dp top bar out of the drawing area height.
		picLayoutHeight = Myapp.getmSHeight() - LuxUiUtil.dp2px(this, 44);

		// Integer division happens before the float assignment, so an odd width drops the half
		// pixel; for a width of 1080, halfW is 540 and widthCell is 10.8.
		halfW = picLayoutWidth / 2;
		widthCell = picLayoutWidth * 1.0f / 100;
	}

	private void initView() {
		findViewById(R.id.top_return).setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.luxmeter2);

		picture_layout = (RelativeLayout) findViewById(R.id.picture_layout);
		camera = (ImageView) findViewById(R.id.camera);
		gallery = (ImageView) findViewById(R.id.gallery);
		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);

		degree = (TextView) findViewById(R.id.degree);
		radian = (TextView) findViewById(R.id.radian);
		sangle = (TextView) findViewById(R.id.sangle);
		sradian = (TextView) findViewById(R.id.sradian);

		ImageView right_img = (ImageView) findViewById(R.id.top_right_img);
		right_img.setVisibility(View.VISIBLE);
		right_img.setImageResource(R.drawable.icon_camera);
		right_img.setOnClickListener(this);

		ImageView right_img1 = (ImageView) findViewById(R.id.top_right_img1);
		right_img1.setVisibility(View.VISIBLE);
		right_img1.setImageResource(R.drawable.icon_gallery);
		right_img1.setOnClickListener(this);

		top_right_img2 = (ImageView) findViewById(R.id.top_right_img2);
		top_right_img2.setVisibility(View.VISIBLE);
		top_right_img2.setImageResource(R.drawable.icon_mirror_black);
		top_right_img2.setOnClickListener(this);

		mSeekBar = (SeekBar) findViewById(R.id.tone_seekbar);
		// The progress is set before the listener is attached so no callback fires here while
		// drawView is still null.
		mSeekBar.setProgress(20);
		mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		tone_size = (TextView) findViewById(R.id.tone_size);
		tone_img = (ImageView) findViewById(R.id.tone_img);
	}

	ImageView camera;
	
	private void initDrawView() {
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pick_default);
		if (LuxUiUtil.isBitmapNotNull(mBitmap)) {
			// A mutable ARGB_8888 copy goes to the view; if decoding fails the view is built with
			// null instead.
			drawView = new LuxDrawView(this, this, picLayoutWidth, picLayoutHeight, mBitmap.copy(Bitmap.Config.ARGB_8888,true));
		} else {
			drawView = new LuxDrawView(this, this, picLayoutWidth, picLayoutHeight, null);
		}
		// Clears the container so only this drawing view sits in it.
		picture_layout.removeAllViews();
		picture_layout.addView(drawView);
	}

	private void initSeekView() {
		sizeSeekbar = (SeekBar) findViewById(R.id.set_seekbar_size);
		// Inverts the radius formula of the listener below so the bar starts where radius equals
		// the full width: (1080 - 540) / 10.8 = 50, and 540 + 50 * 10.8 = 1080. The listener is
		// attached afterwards, so the label shows the view's own radius.
		int progress = (int) ((picLayoutWidth - halfW) / widthCell);
		sizeSeekbar.setProgress(progress);
		seek_zoom_size = (TextView) findViewById(R.id.seek_zoom_size);
		seek_zoom_size.setText("" + drawView.radius);
		sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Radius grows linearly from half the width by one percent of the width per step.
				drawView.radius = (int) (halfW + progress * widthCell);
				// The margin grows by 0.08 dp per step from 4 dp; progress 50 gives 8 dp.
				drawView.bottomMargin = LuxUiUtil.dp2px(LuxLoupePictureActivity.this, 4 + progress * 0.08f);
				seek_zoom_size.setText("" + drawView.radius);
				Log.i("xcf", "--------drawView.bottomMargin:" + drawView.bottomMargin + ",drawView.radius:"
						+ drawView.radius);
				drawView.invalidate();
			}
		});
	}

	private void setGuide() {
		final View guide_layout = findViewById(R.id.guide_layout);
		// The guide overlay appears until it is tapped once, after which the stored flag keeps it
		// hidden.
		boolean isGuide = Myapp.mSettings.getBoolean("picture_guide_key", false);
		if (!isGuide) {
			guide_layout.setVisibility(View.VISIBLE);
			guide_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guide_layout.setVisibility(View.GONE);
					Myapp.mSettings.edit().putBoolean("picture_guide_key", true).commit();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Only the three toolbar images are handled here.
		switch (v.getId()) {
		case R.id.top_right_img:
			initPermission();
			break;
		case R.id.top_right_img1:
			initGalleryPermission();
			break;
		case R.id.top_right_img2:
			LuxMirrorPopWindow mirrorPopWindow = new LuxMirrorPopWindow(this, selectPos, this);
			mirrorPopWindow.show(top_right_img2);
			break;
		}
	}

	private void initPermission() {
		// Below Android 6.0 permissions are granted at install, so capture starts directly;
		// otherwise it starts only when the helper returns true, and onRequestPermissionsResult
		// continues with request code 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (LuxUiUtil.initPermission(this, Manifest.permission.CAMERA)) {
				startCapture();
			}
		} else {
			startCapture();
		}
	}
	
	private void initGalleryPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Uses request code 1 so onRequestPermissionsResult can route the answer to
			// startSelectPic.
			if (LuxUiUtil.initPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)) {
				startSelectPic();
			}
		} else {
			startSelectPic();
		}
	}
	
	private void startSelectPic() {
		Intent selectPic = new Intent();
		File file = new File(getFilesDir(), "images/" + "default.jpg");
		Uri uri = FileProvider.getUriForFile(this, "com.qualevio.luxmeter.fileprovider", file);
		// setDataAndType sets the URI and the MIME type together; setting them one after the other
		// would clear the first.
		selectPic.setDataAndType(uri, "image/*");
		selectPic.setAction(Intent.ACTION_GET_CONTENT);
		selectPic.putExtra("crop", true);
		selectPic.putExtra("return-data", true);
		startActivityForResult(selectPic, PHOTO_SELECT_PIC);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 0 belongs to the camera permission and code 1 to the storage permission; a refusal
		// only shows a toast.
		if (requestCode == 0) {
			if (LuxUiUtil.hasAllPermissionsGranted(grantResults)) {
				startCapture();
			} else {
				Toast.makeText(LuxLoupePictureActivity.this, R.string.create_camera_failed1, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 1) {
			if (LuxUiUtil.hasAllPermissionsGranted(grantResults)) {
				startSelectPic();
			} else {
				Toast.makeText(LuxLoupePictureActivity.this, R.string.sdcard_per_str, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void startCapture() {
		boolean compatible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
		if (!compatible) {
			Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			tempFile = new File(getPhotoFilePath());
			intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent_photo, PHOTO_REQUEST_TAKEPHOTO);
		} else {
			// From Android 7.0 on, the output file has to be shared through the FileProvider
			Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = new File(getFilesDir(), "images");
			// The images directory must exist before the camera app writes default.jpg into it;
			// each capture on this path overwrites the same file.
			dir.mkdirs();
			tempFile = new File(dir, "default.jpg");
			Uri uri = FileProvider.getUriForFile(this, "com.qualevio.luxmeter.fileprovider", tempFile);
			intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// These flags let the camera app read and write the content URI of the app-private
			// file.
			intent_photo.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent_photo, PHOTO_REQUEST_TAKEPHOTO);
		}
	}

	private String getPhotoFilePath() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG prefix is followed by the date and time to the second, so two captures in
		// the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String latestPath = LuxUiUtil.getSdPath(this) + "/luxmeter/" + "camera" + "/";
		File latestDir = new File(latestPath);
		if (!latestDir.exists()) {
			latestDir.mkdirs();
		}
		StringBuffer path = new StringBuffer(latestPath);
		return path.append(dateFormat.format(date)).append(".jpg").toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and the current picture stays.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				if (tempFile != null) {
					setImgToCanvas(tempFile.getAbsolutePath());
				}
				break;
			case PHOTO_SELECT_PIC:
				if (data != null) {
					Uri uri = data.getData();
					try {
						// Turns the returned content URI into a file path; any exception from the
						// conversion is caught and reported as a failed pick.
						String path = LuxUriPathConvert.getPath(this, uri);
						if (!LuxUiUtil.isStringNull(path)) {
							setImgToCanvas(path);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	}

	/**
	 * Loads the file at path; on success it replaces the source bitmap and the GPUImage input, and
	 * on failure it keeps the old picture and shows a toast.
	 */
	private void setImgToCanvas(String path) {
		Bitmap bitmap = LuxUiUtil.getBitmap(path);
		if (LuxUiUtil.isBitmapNotNull(bitmap)) {
			// The loaded picture becomes the source that setMirror and the tone seek bar filter,
			// and the drawing view gets its own copy of it.
			LuxUiUtil.clearBmp(mBitmap);
			mBitmap = bitmap;
			gpuImage.setImage(mBitmap);
			drawView.setImgToCanvas(bitmap.copy(Bitmap.Config.ARGB_8888, true));
		} else {
			Toast.makeText(LuxLoupePictureActivity.this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void result(float angle, double radian) {
		// The complementary radian is computed from the rounded string, not the raw value: 1.0472
		// becomes "1.05", and 3.14 - 1.05 gives "2.09".
		String radianStr = twoDigitFormat.format(radian);
		String sRadianStr = twoDigitFormat.format(3.14 - twoDigitFormat.parse(radianStr, new ParsePosition(0)).floatValue());
		String angleStr = oneDigitFormat.format(angle);
		// The "#.#" pattern drops a trailing zero, so 60.0 prints as "60" and the supplement as
		// "120".
		String sAngleStr = oneDigitFormat.format(180 - angle);
		degree.setText(getString(R.string.luxmeter_text0, angleStr));
		this.radian.setText(radianStr);
		sangle.setText(getString(R.string.luxmeter_text0, sAngleStr));
		sradian.setText(sRadianStr);
	}

	@Override
	public void refreshView(int progress) {
		
	}

	@Override
	public void setMirror(GPUImageFilter filter, String name, int selectPos) {
		this.selectPos = selectPos;
		mCurrentImageFilter = filter;
		gpuImage.setImage(mBitmap);
		gpuImage.setFilter(mCurrentImageFilter);
		mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mCurrentImageFilter);
		// The tone bar, its label and its icon are shown only for filters that the adjuster can
		// tune.
		int visible = mFilterAdjuster.canAdjust() ? View.VISIBLE : View.GONE;
		mSeekBar.setVisibility(visible);
		tone_size.setVisibility(visible);
		tone_img.setVisibility(visible);
		drawView.setImgToCanvas(gpuImage.getBitmapWithFilterApplied());
	}

	/**
	 * Each progress step reruns the current filter over the whole source bitmap and hands the
	 * result to the view; the label shows the raw progress.
	 */
	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The adjuster is null until a filter has been chosen, so the filter is then left
			// unchanged.
			if (mFilterAdjuster != null) {
				mFilterAdjuster.adjust(progress);
			}
			drawView.setImgToCanvas(gpuImage.getBitmapWithFilterApplied());
			tone_size.setText(progress + "");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
}
