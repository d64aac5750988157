/*
 * Compass screen that combines two inputs. LuxGradienterSersorManager pushes orientation values
 * through refreshData, and these redraw LuxCompassView. AMapLocationClient fixes fill the
 * longitude, latitude, altitude, pressure and address labels. Location starts only when
 * fine-location permission is held, either right away or after the permission result arrives. The
 * altitude from a fix is saved under "haiba" in Myapp.mSettings and shown again when a later fix
 * reports 0. onDestroy releases the sensor manager and the location client.
 */
package com.qualevio.luxmeter.ui.compass;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.qualevio.luxmeter.BaseActivity;
import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.ui.gradienter.LuxGradienterSersorManager;
import com.qualevio.luxmeter.util.LuxUiUtil;

/**
 * 功能：指南针界面
 */
public class LuxCompassActivity extends BaseActivity implements View.OnClickListener,
		LuxGradienterSersorManager.SersorCallback {

	private LuxGradienterSersorManager sersorManager;
	private LuxCompassView chaosCompassView;
	private TextView jingdu;
	private TextView weidu;
	private TextView position;
	private TextView jingduStr;
	private TextView weiduStr;
	private TextView haiba;
	private TextView atmos;

	/**
	 * This holds the last non-empty address received, so a fix without an address still shows the
	 * previous one.
	 */
	String addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.compass_layout);
		initPermission();
		initView();
		getSensor();
		// The hint dialog shows only until it is dismissed once; the flag is written in its
		// dismiss listener.
		boolean isShowed = Myapp.mSettings.getBoolean("haveshowdialog", false);
		if(!isShowed){
			showToastDialog();
		}
	}

	private void initPermission(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] checkPermission = new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION};
			// Returns whether the permission is already granted. If it is not, location is started
			// from onRequestPermissionsResult instead.
			boolean hasPermission = LuxUiUtil.checkAndRequestPermission(LuxCompassActivity.this,
					checkPermission);
			if(hasPermission){
				getPosition();
			}
		} else {
			getPosition();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 0:
				// Location starts only when request code 0 returns with every permission granted.
				if(LuxUiUtil.hasAllPermissionsGranted(grantResults)){
					getPosition();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * This stays null until getPosition runs, which may never happen if permission is denied;
	 * onDestroy checks for that.
	 */
	public AMapLocationClient mLocationClient = null;
	private void getPosition() {
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(mLocationListener);
//初始化AMapLocationClientOption对象
		AMapLocationClientOption option = new AMapLocationClientOption();
		// The client is set for high accuracy with GPS first, a fix every 60 seconds, an address
		// with each fix, and no location cache.
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setGpsFirst(true);
		option.setInterval(60000);
		option.setNeedAddress(true);
		option.setLocationCacheEnable(false);
		mLocationClient.setLocationOption(option);
		// 启动定位
		mLocationClient.startLocation();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_compass_compassview:
			// A tap toggles a saved heading: when the saved value is 0 the current value is
			// stored, and otherwise it is reset to 0.
			if (chaosCompassView.getSaveVal() == 0) {
				chaosCompassView.setSaveVal(chaosCompassView.getVal());
			} else {
				chaosCompassView.setSaveVal(0);
			}

			break;
		}

	}
	private void showToastDialog() {
		final Dialog toast_diadlog = new Dialog(this, R.style.theme_dialog_alert);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.toast_dialog_layout, null);
		dialogView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toast_diadlog.dismiss();
			}
		});
		// The flag is written on dismiss, so the button, the back key and a touch outside all
		// count as having seen the dialog.
		toast_diadlog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Myapp.mSettings.edit().putBoolean("haveshowdialog", true).commit();
			}
		});
		toast_diadlog.setContentView(dialogView);
		toast_diadlog.setCancelable(true);
		toast_diadlog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams layoutParams = toast_diadlog.getWindow().getAttributes();

		// This gives a square dialog two thirds of the screen width; for example, a 1080-pixel
		// width gives 720 by 720.
		layoutParams.width = (2 * Myapp.getmSWidth() / 3);
		layoutParams.height = layoutParams.width;
		toast_diadlog.getWindow().setAttributes(layoutParams);
		toast_diadlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		toast_diadlog.show();
	}
	public void initView() {
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.compass_str);
		findViewById(R.id.top_return).setVisibility(View.VISIBLE);
		position = (TextView) findViewById(R.id.position);
		// A loc of 0 places the icon on the left, sized from 12 sp.
		setTextViewDrawable(this, position, R.drawable.curr_position, 12, 0);
		jingduStr = (TextView) findViewById(R.id.jingdu_str);
		weiduStr = (TextView) findViewById(R.id.weidu_str);
		jingdu = (TextView) findViewById(R.id.jingdu);
		weidu = (TextView) findViewById(R.id.weidu);
		haiba = (TextView) findViewById(R.id.haiba);
		atmos = (TextView) findViewById(R.id.atmos);
		chaosCompassView = (LuxCompassView) findViewById(R.id.activity_compass_compassview);
		chaosCompassView.setOnClickListener(this);
	}

	private void getSensor() {
		sersorManager = new LuxGradienterSersorManager(this, this);
		sersorManager.initSersor();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(sersorManager != null){
			sersorManager.unregister();
		}
		if (null != mLocationClient) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
	}

	/**
	 * Converts decimal degrees to degrees, minutes and seconds by truncation. For example,
	 * 116.3912 gives 116°, then 0.3912*60 = 23.472 gives 23′, then 0.472*60 = 28.32 gives 28″, so
	 * the result is "116°23′28″". Callers pass Math.abs of the value and choose the hemisphere
	 * label separately.
	 */
	public static String dblToLocation(double val) {
		String str = "";

		Integer _tmpI = (int) val;
		str = str.concat(_tmpI.toString()).concat("°");

		double _tmpD = (val - _tmpI) * 60;
		_tmpI = (int) _tmpD;
		str = str.concat(_tmpI.toString()).concat("′");

		_tmpD = (_tmpD - _tmpI) * 60;
		_tmpI = (int) (_tmpD);
		str = str.concat(_tmpI.toString()).concat("″");

		return str;
	}

	@Override
	public void refreshData(float val, float xVal, float yVal) {
		// val sets the heading, yVal is passed unchanged, and xVal is passed negated as zVal.
		// invalidate then redraws the view with these values.
		chaosCompassView.setVal(val);
		chaosCompassView.setyVal(yVal);
		chaosCompassView.setzVal(-xVal);
		chaosCompassView.invalidate();
	}

	private void setTextViewDrawable(Context context, TextView textView,
			int res, int size, int loc) {
		// A loc of -1 clears all compound drawables; any value outside -1 to 3 leaves them
		// unchanged.
		if(loc == -1){
			textView.setCompoundDrawables(null, null, null, null);
		}else{
			Drawable drawable = context.getResources().getDrawable(res);
			int sizePx = LuxUiUtil.sp2px(this, size);
			// The height is 43/45 of the width with integer division; for example, 36 pixels wide
			// gives 34 pixels high.
			drawable.setBounds(0, 0, sizePx, sizePx * 43 / 45);
			switch (loc) {
				case 0:
					textView.setCompoundDrawables(drawable, null, null, null);
					break;
				case 1:
					textView.setCompoundDrawables(null, drawable, null, null);
					break;
				case 2:
					textView.setCompoundDrawables(null, null, drawable, null);
					break;
				case 3:
					textView.setCompoundDrawables(null, null, null, drawable);
					break;
			}
		}
	}

	public AMapLocationListener mLocationListener = new MyLocationListener();
	public class MyLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation location) {
			Log.i("xcf","----------onLocationChanged--location:"+location);
			if (null != location) {

				// An error code of 0 means a usable fix; any other code is only logged.
				if (location.getErrorCode() == 0) {
					double lat = location.getLatitude();
					double lon = location.getLongitude();
					double alti = location.getAltitude();
					String address = location.getAddress();
					if(!LuxUiUtil.isStringNull(address)){
						addr = address;
					}
					// The hemisphere labels come from the sign, and the numbers are shown as
					// absolute values.
					if (lon < 0) {
						jingduStr.setText(R.string.xijing);
					} else {
						jingduStr.setText(R.string.dongjing);
					}

					if (lat < 0) {
						weiduStr.setText(R.string.nanwei);
					} else {
						weiduStr.setText(R.string.beiwei);
					}

					// A coordinate of exactly 0 is treated as missing, and the previous label text
					// is kept.
					if(lon != 0){
						jingdu.setText(dblToLocation(Math.abs(lon)));
					}

					if(lat != 0){
						weidu.setText(dblToLocation(Math.abs(lat)));
					}

					// An altitude of 0 is treated as unavailable; a stored altitude is shown only
					// when it is positive.
					if (alti != 0) {
						haiba.setText("" + alti);
						atmos.setText(LuxUiUtil.getAtmos(alti));
						Myapp.mSettings.edit().putFloat("haiba", (float) alti).commit();
					}else{
						float savaAlti = Myapp.mSettings.getFloat("haiba", 0);
						if(savaAlti > 0){
							haiba.setText(""+ savaAlti);
							atmos.setText(LuxUiUtil.getAtmos(savaAlti));
						}
					}

					// The position label is hidden until some fix has delivered a non-empty
					// address.
					if (addr == null || "".equals(addr)) {
						position.setVisibility(View.INVISIBLE);
					} else {
						position.setVisibility(View.VISIBLE);
						position.setText(" " + addr);
					}

				} else {
					Log.i("xcf","location Error, ErrCode:" + location.getErrorCode()
							+ ", errInfo:" + location.getErrorInfo());
				}
			}
		}
	}
}
