/*
 * Shows a picture inside a DrawView, lets the user swap it for a camera shot or a gallery image,
 * and displays the angle the view reports in degrees and radians with their supplements. onCreate
 * builds the view in a fixed order: sizes, widgets, the drawing view, then the size seek bar that
 * reads the view's radius. Camera and gallery actions first pass a runtime permission check, then
 * return through onActivityResult into setImgToCanvas. A mirror popup chooses a GPUImage filter,
 * and the tone seek bar tunes that filter and redraws the result.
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
import android.support.annotation.NonNull;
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
import com.qualevio.luxmeter.view.DrawView;
import com.qualevio.luxmeter.view.MirrorPopWindow;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class LoupePictureActivity extends BaseActivity implements View.OnClickListener, DrawView.PicCallback, MirrorPopWindow.MirrorCallback {
	private static final int PHOTO_SELECT_PIC = 14;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 11;
	private TextView degree, radian, sangle, sradian;
	DrawView drawView;
	ImageView camera, gallery;
	RelativeLayout picture_layout;
	DecimalFormat twoDigitFormat, oneDigitFormat;
	DecimalFormat format;
	Bitmap mBitmap;
	int picLayoutHeight, picLayoutWidth;
	float halfW, widthCell;
	SeekBar sizeSeekbar;
	TextView seek_zoom_size;
	/**
	 * Target of the camera shot; it is set in startCapture and read back in onActivityResult, so
	 * it must survive between the two calls.
	 */
	private File tempFile;
	// 镜像.饱和度
	private int selectPos = 0;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	//镜像render
	private GPUImageFilter mNoImageFilter = new GPUImageFilter();
	/**
	 * Starts as a plain GPUImageFilter so the current filter is never null before the popup picks
	 * one.
	 */
	private GPUImageFilter mCurrentImageFilter = mNoImageFilter;
	private SeekBar mSeekBar;
	private TextView tone_size;
	private ImageView tone_img;
	ImageView top_right_img2;
	GPUImage gpuImage;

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
		// Frees the source bitmap and lets the drawing view release its own resources when the
		// screen goes away.
		LuxUiUtil.clearBmp(mBitmap);
		if (drawView != null) {
			drawView.clear();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_layout);
		// Created before the views so setMirror and the tone listener always have an instance to
		// render with.
		gpuImage=new GPUImage(this);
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
		picLayoutHeight = Myapp.getmSHeight() - LuxUiUtil.dp2px(this, 44);
		// The width is halved in integer arithmetic before widening to float, so an odd width of
		// 1081 gives 540, not 540.5.
		halfW = picLayoutWidth / 2;
		// One seek bar step equals one hundredth of the screen width; a width of 1080 gives 10.8
		// pixels per step.
		widthCell = picLayoutWidth * 1.0f / 100;
	}

	private void initView() {
		findViewById(R.id.top_return).setVisibility(View.VISIBLE);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.luxmeter2);
		picture_layout = (RelativeLayout) findViewById(R.id.picture_layout);
		camera = (ImageView) findViewById(R.id.camera);
		gallery = (ImageView) findViewById(R.id.gallery);
		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);

		degree = (TextView) findViewById(R.id.degree);
		radian = (TextView) findViewById(R.id.radian);
		sangle = (TextView) findViewById(R.id.sangle);
		sradian = (TextView) findViewById(R.id.sradian);

		ImageView top_right_img = (ImageView) findViewById(R.id.top_right_img);
		top_right_img.setVisibility(View.VISIBLE);
		top_right_img.setImageResource(R.drawable.icon_camera);
		top_right_img.setOnClickListener(this);

		ImageView top_right_img1 = (ImageView) findViewById(R.id.top_right_img1);
		top_right_img1.setVisibility(View.VISIBLE);
		top_right_img1.setImageResource(R.drawable.icon_gallery);
		top_right_img1.setOnClickListener(this);

		top_right_img2 = (ImageView) findViewById(R.id.top_right_img2);
		top_right_img2.setVisibility(View.VISIBLE);
		top_right_img2.setImageResource(R.drawable.icon_mirror_black);
		top_right_img2.setOnClickListener(this);

		mSeekBar = (SeekBar) findViewById(R.id.tone_seekbar);
		mSeekBar.setProgress(20);
		// The progress of 20 is set before the listener is attached, so it fires no filter update
		// at start. The listener field is already non-null here because field initializers run
		// before onCreate.
		mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		tone_size = (TextView) findViewById(R.id.tone_size);
		tone_img = (ImageView) findViewById(R.id.tone_img);

	}

	private void initDrawView() {
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pick_default);
		if (LuxUiUtil.isBitmapNotNull(mBitmap)) {
			// DrawView gets a mutable ARGB_8888 copy, so mBitmap stays unchanged as the source
			// that setMirror filters.
			drawView = new DrawView(this, this, picLayoutWidth, picLayoutHeight, mBitmap.copy(Bitmap.Config.ARGB_8888, true));
		} else {
			drawView = new DrawView(this, this, picLayoutWidth, picLayoutHeight, null);
		}
		picture_layout.removeAllViews();
		picture_layout.addView(drawView);
	}

	private void initSeekView() {
		sizeSeekbar = (SeekBar) findViewById(R.id.set_seekbar_size);
		// Inverts the radius formula used below: with width 1080 the result is (1080 - 540) / 10.8
		// = 50. The listener is not attached yet, so this start position does not change
		// drawView.radius.
		int progress = (int) ((picLayoutWidth - halfW) / widthCell);
		sizeSeekbar.setProgress(progress);
		seek_zoom_size = (TextView) findViewById(R.id.seek_zoom_size);
		seek_zoom_size.setText(drawView.radius + "");

		sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The radius grows linearly from halfW at progress 0. With widthCell 10.8,
				// progress 50 gives 50 * 10.8 + 540 = 1080.
				drawView.radius = (int) (progress * widthCell + halfW);
				// The margin grows with the same progress: 4 dp at 0 and 4 + 0.08 * 50 = 8 dp at
				// 50.
				drawView.bottomMargin =
						LuxUiUtil.dp2px(LoupePictureActivity.this, 4 + 0.08f * progress);
				seek_zoom_size.setText(drawView.radius + "");
				Log.i("xcf", "--------drawView.bottomMargin:" + drawView.bottomMargin + ",drawView.radius:" + drawView.radius);
				drawView.invalidate();
			}
		});
	}

	private void setGuide() {
		final View guide_layout = findViewById(R.id.guide_layout);
		// The guide appears until it has been tapped once. The flag is saved with a synchronous
		// commit, so it is stored before the click handler returns.
		boolean isGuide = Myapp.mSettings.getBoolean("picture_guide_key", false);
		if (!isGuide) {
			guide_layout.setVisibility(View.VISIBLE);
			guide_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guide_layout.setVisibility(View.GONE);
					Myapp.mSettings.edit().putBoolean("picture_guide_key", true)
							.commit();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_right_img:
				initPermission();
				break;
			case R.id.top_right_img1:
				initGalleryPermission();
				break;
			case R.id.top_right_img2:
				// Passes the last chosen position so the popup can mark it, and this activity as
				// the callback that receives the pick in setMirror.
				MirrorPopWindow popWindow = new MirrorPopWindow(this, selectPos, this);
				popWindow.show(top_right_img2);
				break;
		}
	}

	/**
	 * 权限
	 */
	private void initPermission() {
		// Before API 23 there is no runtime permission, so capture starts at once. Otherwise it
		// starts only if the permission is already held; if not, it starts later from
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean havePermission = LuxUiUtil.initPermission(this, Manifest.permission.CAMERA);
			if (havePermission) {
				startCapture();
			}
		} else {
			startCapture();
		}
	}

	/**
	 * 读存储卡
	 */
	private void initGalleryPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Request code 1 routes the answer to the gallery branch of
			// onRequestPermissionsResult.
			boolean havePermission = LuxUiUtil.initPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
			if (havePermission) {
				startSelectPic();
			}
		} else {
			startSelectPic();
		}
	}


	//打开图片应用
	private void startSelectPic() {

		Intent intent = new Intent();
		// The FileProvider Uri is only set as the intent's data. The picked image is read later
		// from the Uri the gallery app returns.
		File file = new File(this.getFilesDir(), "images/default" + ".jpg");
		Uri photoUri = FileProvider.getUriForFile(this,
				"com.qualevio.luxmeter.fileprovider", file);
		intent.setDataAndType(photoUri, "image/*");//选择图片
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("crop", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_SELECT_PIC);

	}

	//权限result
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 1 is the code initGalleryPermission passes, and code 0 is treated as the camera request.
		// A start happens only when every requested permission was granted; otherwise a toast
		// explains the failure.
		if (requestCode == 0) {
			if (LuxUiUtil.hasAllPermissionsGranted(grantResults)) {
				startCapture();
			} else {
				Toast.makeText(this, R.string.create_camera_failed1, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 1) {
			if (LuxUiUtil.hasAllPermissionsGranted(grantResults)) {
				startSelectPic();
			} else {
				Toast.makeText(this, R.string.sdcard_per_str, Toast.LENGTH_SHORT).show();
			}
		}
	}

	//拍照
	public void startCapture() {
		boolean isNougat = false;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			isNougat = true;
		}
		if (!isNougat) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Older devices write to a new name, made from IMG_ and the current time, in a folder
			// on external storage.
			tempFile = new File(getPhotoFilePath());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path = new File(this.getFilesDir(), "images");
			path.mkdirs();
			// Every capture on newer devices reuses and overwrites the same file in the app's
			// private images folder; mkdirs makes sure the folder exists.
			tempFile = new File(path, "default" + ".jpg");
			Uri photoUri = FileProvider.getUriForFile(this, "com.qualevio.luxmeter.fileprovider", tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		}
	}

	private String getPhotoFilePath() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		String rootPath = LuxUiUtil.getSdPath(this)
				+ "/luxmeter/camera/";
		File file = new File(rootPath);
		// The folder is created when missing, so the camera app has somewhere to write.
		if (!file.exists()) {
			file.mkdirs();
		}

		StringBuffer buffer = new StringBuffer(rootPath);
		buffer.append(dateFormat.format(date));
		buffer.append(".jpg");

		return buffer.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and the current picture stays.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case PHOTO_REQUEST_TAKEPHOTO: {
					// A capture returns no path of its own, so the file chosen in startCapture is
					// loaded.
					if (tempFile != null) {
						setImgToCanvas(tempFile.getAbsolutePath());
					}
				}
				break;
				case PHOTO_SELECT_PIC:
					if (data == null) {
						return;
					}
					Uri uri = data.getData();
					String path = null;
					try {
						// Turns the returned content Uri into a file path. A null or empty path
						// leaves the picture as it is; an exception from the lookup is told.
						path = LuxUriPathConvert.getPath(this, uri);
						if (LuxUiUtil.isStringNull(path)) {
							return;
						}
						setImgToCanvas(path);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}

	private void setImgToCanvas(String path) {
		// A bitmap that fails to decode is reported with a toast, and the canvas is not touched.
		Bitmap tempBitmap = LuxUiUtil.getBitmap(path);
		if (LuxUiUtil.isBitmapNotNull(tempBitmap)) {
			// The loaded picture becomes the source that setMirror and the tone seek bar filter,
			// and the drawing view gets its own copy of it.
			LuxUiUtil.clearBmp(mBitmap);
			mBitmap = tempBitmap;
			gpuImage.setImage(mBitmap);
			drawView.setImgToCanvas(tempBitmap.copy(Bitmap.Config.ARGB_8888, true));
		} else {
			Toast.makeText(LoupePictureActivity.this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void refreshView(int color) {

	}

	@Override
	public void result(float degreeNum, double radianNum) {
		// The radian text is rounded to two decimals first, and the supplement is then taken from
		// that rounded value. For 1.0472, "1.05" gives 3.14 - 1.05 = 2.09.
		String radianStr = twoDigitFormat.format(radianNum);
		String sradianStr = twoDigitFormat.format(3.14 - twoDigitFormat.parse(radianStr, new ParsePosition(0)).floatValue());
		String degreeStr = oneDigitFormat.format(degreeNum);
		// The degree supplement uses the unrounded value. For 60.04 degrees the text shows "60"
		// and "120".
		String sangleStr = oneDigitFormat.format(180 - degreeNum);
		degree.setText(getString(R.string.luxmeter_text0, degreeStr));
		radian.setText(radianStr);
		sangle.setText(getString(R.string.luxmeter_text0, sangleStr));
		sradian.setText(sradianStr);
	}

	@Override
	public void setMirror(GPUImageFilter filter, String filterName, int pos) {
		selectPos = pos;
		mCurrentImageFilter = filter;
		// The filter runs on mBitmap, the picture decoded in initDrawView or the photo loaded
		// since.
		gpuImage.setImage(mBitmap);
		gpuImage.setFilter(mCurrentImageFilter);
		mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mCurrentImageFilter);
		// Tone controls show only for filters the adjuster can tune; the others hide the seek bar,
		// its label and its icon.
		int visibility = mFilterAdjuster.canAdjust() ? View.VISIBLE : View.GONE;
		mSeekBar.setVisibility(visibility);
		tone_size.setVisibility(visibility);
		tone_img.setVisibility(visibility);
		drawView.setImgToCanvas(gpuImage.getBitmapWithFilterApplied());
	}

	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Ignore
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// Ignore
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			// The adjuster is null until a filter has been picked, so before that a change only
			// re-renders the unfiltered image.
			if (mFilterAdjuster != null) {
				mFilterAdjuster.adjust(progress);
			}
			// Each progress step renders the whole bitmap again with the filter applied and hands
			// the result to the drawing view.
			drawView.setImgToCanvas(gpuImage.getBitmapWithFilterApplied());
			tone_size.setText(progress + "");
		}
	};

}
