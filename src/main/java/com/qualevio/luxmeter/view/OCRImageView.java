/*
 * Shows one bitmap scaled to fit and centered in the view, then lets a single finger pan it while
 * two or more fingers hand the gesture to a ScalePlugin. The constructor settles the view size,
 * takes or creates the bitmap, reads its pixel size into bw/bh, builds the fit-and-center matrix
 * and wraps the bitmap in a Canvas. setImgToCanvas repeats the size and matrix steps for a new
 * image. Panning and zooming both edit the same Matrix, and onDraw applies it, so each change
 * shows on the next invalidate.
 */
package com.qualevio.luxmeter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.plugin.PickColorPlugin;
import com.qualevio.luxmeter.plugin.ScalePlugin;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class OCRImageView extends LuxBaseDrawView implements  PickColorPlugin.PickColorCallback{
	public Bitmap mDrawBitmap;
	public Canvas mDrawCanvas;
	public Paint mPaint;
	/**
	 * These start at the screen size, but getBWH replaces them with the bitmap's size before
	 * initScaleTran uses them.
	 */
	public int bw = Myapp.getmSWidth(),bh = Myapp.getmSHeight();//位图的真正宽度
	public int mWidth,mHeight;//视图的宽度和高度

	/**
	 * ScalePlugin gets this same instance, so its zoom and the pans from touch_move add up in one
	 * transform.
	 */
	public Matrix matrix = new Matrix();

	/**
	 * Set while two or more pointers are down and cleared only on the next single-finger
	 * ACTION_DOWN, so the finger left over after a pinch does not drag the image.
	 */
	public boolean isRateMode = false;

	private float startX,startY,moveX,moveY;
	float scale = 1.0f;

	private ScalePlugin scalePlugin;

	private void initPlugin(){
		scalePlugin = new ScalePlugin(this,matrix);

	}

	public OCRImageView(Context context, int width, int height, Bitmap bitmap){
		super(context);
		if(width > 0 && height > 0){
			mWidth = width;
			mHeight = height;
		}else{
			// Without a usable size the view falls back to a square whose side is the screen
			// width.
			mWidth = Myapp.getmSWidth();
			mHeight = mWidth;
		}
 		if(LuxUiUtil.isBitmapNotNull(bitmap)){
			mDrawBitmap = bitmap;
		}else{
			mDrawBitmap = LuxUiUtil.createBitmap(mWidth,mHeight);
		}
		common(context);

		initPlugin();
	}

	private void initScaleTran() {

		// Example: a 2000x1000 bitmap (ratio 2.0) in a 1080x1920 view (ratio 0.5625) is
		// width-limited, so scale = 1080/2000 = 0.54, the drawn height is 540, and the y offset is
		// (1920-540)/2 = 690.
		float bitWHR = bw*1.f/ bh;
		float screenWHR = mWidth*1.f/mHeight;

		//初始状态，位图全部显示
		matrix.reset();
		float tempW,tempH;
		if(bitWHR > screenWHR){//可以通过width与图片width的比例来进行缩放
			tempW = mWidth;
			tempH = tempW * bh / bw;
			scale = tempW/bw;
		}else{//通过height来进行缩放
			tempH = mHeight;
			tempW = tempH * bw / bh;
			scale = tempH/bh;
		}
		matrix.postScale(scale,scale);
		float tempTranX = (mWidth - tempW)/2;
		float tempTranY = (mHeight - tempH)/2;
		matrix.postTranslate(tempTranX,tempTranY);
		float[] origin = new float[2];
		matrix.mapPoints(origin);

	}

	private void common(Context context) {
		getBWH();
		initScaleTran();
		createPaint();
		mDrawCanvas = new Canvas();
		mDrawCanvas.setBitmap(mDrawBitmap);
	}

	private void getBWH() {
		if(mDrawBitmap != null){
			bw = mDrawBitmap.getWidth();
			bh = mDrawBitmap.getHeight();
		}else{
			bw = Myapp.getmSWidth();
			bh = Myapp.getmSHeight();
		}
	}

	private void createPaint() {
		mPaint = initPaint();
	}

	private Paint initPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);//抗锯齿
		paint.setDither(true);//防抖动
		paint.setFilterBitmap(true);//图片过滤
		return paint;
	}

	/**
	 * 将bitmap设置进来，并重新按照此图片计算平移，缩放大小
	 * @param bitmap
	 */
	public void setImgToCanvas(Bitmap bitmap){
		// The current bitmap goes to LuxUiUtil.clearBmp before the field is replaced with the new
		// bitmap.
		LuxUiUtil.clearBmp(mDrawBitmap);
		mDrawBitmap = bitmap;
		getBWH();
		initScaleTran();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFAAAAAA);
		// The canvas transform is replaced by the shared matrix, so the bitmap is drawn at its own
		// (0,0) and moved and scaled by the matrix alone.
		canvas.setMatrix(matrix);
		if(LuxUiUtil.isBitmapNotNull(mDrawBitmap)){
			canvas.drawBitmap(mDrawBitmap,0,0,mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		// One pointer pans. Any other count switches to zoom mode and passes the event to the
		// plugin.
		if(pointerCount == 1){
			drawMode(event, event.getX(), event.getY());
		}else{
			isRateMode = true;
			scalePlugin.scaleMode(event);
		}
		return true;
	}

	private boolean drawMode(MotionEvent event, final float x, final float y) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			  if(isRateMode){
			  	isRateMode = false;
			  }
				touch_start(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if(!isRateMode){
					touch_move(x, y);
				}
				break;
		}
		return true;
	}

	protected void touch_start(float x,float y) {
		startX = x;
		startY = y;
		invalidate();
	}

	protected void touch_move(float x,float y) {
		// The delta is measured from the previous event and the start point moves each time, so
		// each move adds only its own step to the matrix.
		moveX = x - startX;
		moveY = y - startY;
		startX = x;
		startY = y;
		matrix.postTranslate(moveX,moveY);
		invalidate();
	}


	public void clear() {
		LuxUiUtil.clearBmp(mDrawBitmap);

	}
	@Override
	public void pickColor(int color) {
	}
}
