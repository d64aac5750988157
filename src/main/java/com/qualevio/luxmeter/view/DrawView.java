/*
 * Shows a bitmap fitted and centred in the view and, over it, a movable, rotatable light-meter
 * overlay with a measuring line whose angle goes to PicCallback. matrix maps bitmap to view
 * pixels, and setTranRate caches its translation in tran and its scale in rate. tranPoint and
 * reverseTranPoint use these to convert the overlay centre between bitmap coordinates (tempx,
 * tempy) and view coordinates (originalX, originalY). One finger drags the overlay, turns it, or
 * sets the line end, depending on where it lands; two fingers go to ScalePlugin for zoom.
 */
package com.qualevio.luxmeter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.fragment.MarketFragment;
import com.qualevio.luxmeter.plugin.PickColorPlugin;
import com.qualevio.luxmeter.plugin.ScalePlugin;
import com.qualevio.luxmeter.util.LuxMathUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class DrawView extends LuxBaseDrawView implements PickColorPlugin.PickColorCallback {
	/**
	 * Computed once when the class loads, so Myapp.mContext must already be set by then.
	 */
	private static final float paintWidth = LuxUiUtil.dp2px(Myapp.mContext,2);

	public Paint mPaint;

	public int bw = Myapp.getmSWidth();
	public int bh = Myapp.getmSHeight();
	public Matrix matrix = new Matrix();

	public Canvas mDrawCanvas;// 底层画布
	public Bitmap mDrawBitmap;// 手绘图

	public int mWidth;
	public int mHeight;
	/**
	 * Overlay centre in bitmap coordinates; -1 means not yet placed, and onDraw skips the overlay
	 * until both are set.
	 */
	float tempx = -1, tempy = -1;
	float scale = 1f;
	float rate = 1f;
	private float[] tran = new float[]{0, 0};
	private Bitmap mBitmap;
	Rect srcRect;
	RectF destRectf;
	private float degree = 0;
	private float startX;
	private float startY;
	public float bottomMargin;
	private float paintSize;
	private float circleRadius;
	private int clickAreaSize;
	private int halfArea;
	private int clickIconSize;
	private int halfIcon;
	RectF rotateTouchDest = new RectF();
	RectF moveTouchDest = new RectF();
	Rect iconSrc;
	RectF moveDest;
	RectF rotateDest;
	boolean isShowLoupe = true;
	PointF startPoint = new PointF();
	float currRotation;
	float oldRotation;
	/**
	 * 0 moves the line end, 1 drags the overlay, 2 rotates it; chosen on each ACTION_DOWN by
	 * touch_start.
	 */
	private int currMode = 0;


	public Bitmap originalBitmap;
	Matrix boardMatrix = new Matrix();
	public int radius;
	float originalX;
	float originalY;
	public Paint linePaint;
	/**
	 * End of the measuring line in the overlay's unrotated frame; 0 means no line yet.
	 */
	float touchX;
	float touchY;

	private PicCallback picCallback;

	public boolean isShowLoupe() {
		return isShowLoupe;
	}

	public void setShowLoupe(boolean showLoupe) {
		isShowLoupe = showLoupe;
		invalidate();
	}

	public DrawView(Context context, PicCallback picCallback, int width, int height, Bitmap bitmap) {
		super(context);
		this.picCallback = picCallback;
		// A non-positive size falls back to a square as wide as the screen.
		if (width > 0 && height > 0) {
			mWidth = width;
			mHeight = height;
		} else {
			mWidth = Myapp.getmSWidth();
			mHeight = mWidth;
		}
		radius = mWidth;
		if (LuxUiUtil.isBitmapNotNull(bitmap)) {
			mDrawBitmap = bitmap;
		} else {
			mDrawBitmap = LuxUiUtil.createBitmap(mWidth, mHeight);
		}
		common(context);
		initPlugin();
		try {
			// Uses the overlay image selected in MarketFragment; any exception, such as an index
			// outside the array, falls back to screen_pick_bg1.
			mBitmap = BitmapFactory.decodeResource(getResources(), MarketFragment.LOUPE_MARKET[MarketFragment.getSelectPos()]);
		} catch (Exception e) {
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.screen_pick_bg1);
			e.printStackTrace();
		}
		srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		destRectf = new RectF();
		destRectf.set(0, 0, radius, luxmeterHeight());
		initOptBtn(context);
	}

	private void initOptBtn(Context context) {
		clickAreaSize = LuxUiUtil.dp2px(context, 30);
		halfArea = clickAreaSize / 2;
		clickIconSize = LuxUiUtil.dp2px(context, 20);
		halfIcon = clickIconSize / 2;
		rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.luxmeter_rotate);
		moveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.draw_arrow);
		iconSrc = new Rect(0, 0, rotateIcon.getWidth(), rotateIcon.getHeight());
		int loupeHeight = luxmeterHeight();
		// Icons sit on the overlay's bottom edge at one quarter and three quarters of its width;
		// onDraw replaces these rects each frame.
		moveDest = new RectF(radius*3/4 - halfIcon, loupeHeight-clickIconSize, radius*3/4 + halfIcon, loupeHeight);
		rotateDest = new RectF(radius/4 - halfIcon, loupeHeight-clickIconSize, radius/4 + halfIcon, loupeHeight);
	}

	private int luxmeterHeight() {
		// Multiplies before dividing to keep integer precision: radius 1080 with a 600×400 image
		// gives 1080*400/600 = 720.
		return radius * mBitmap.getHeight()/ mBitmap.getWidth();
	}

	private void initPlugin() {
		scalePlugin = new ScalePlugin(this,matrix);
	}

	/**
	 * Fit-centre: scale to fill the limiting side, then centre along the other. For a 2000×1000
	 * bitmap in a 1000×1000 view, bitWHR 2 > screenWHR 1, giving tempW 1000, tempH 500, scale 0.5
	 * and translation (0, 250).
	 */
	private void initScaleTran() {
		float bitWHR = bw * 1.f / bh;
		float screenWHR = mWidth * 1.f / mHeight;
		matrix.reset();
		float tempW, tempH;
		if (bitWHR > screenWHR) {
			tempW = mWidth;
			tempH = bh * tempW / bw;
			scale = tempW / bw;
		} else {
			tempH = mHeight;
			tempW = bw * tempH / bh;
			scale = tempH / bh;
		}
		matrix.postScale(scale, scale);
		float tempTranX = (mWidth - tempW)/2, tempTranY = (mHeight - tempH)/2;
		matrix.postTranslate(tempTranX, tempTranY);
		float[] origin = new float[2];
		matrix.mapPoints(origin);
		setTranRate();
	}

	private void common(Context context) {
		// Order matters: bw and bh are needed for the fit, and the fit is needed to map the start
		// point.
		getBWH();
		initScaleTran();
		createPaint(context);
		mDrawCanvas = new Canvas();
		mDrawCanvas.setBitmap(mDrawBitmap);
		// Half the screen size is taken as the starting bitmap coordinates, then mapped into view
		// coordinates.
		tempx = Myapp.getmSWidth() / 2;
		tempy = Myapp.getmSHeight() / 2;
		reverseTranPoint(tempx, tempy);
	}

	private void getBWH() {
		if (mDrawBitmap != null) {
			bw = mDrawBitmap.getWidth();
			bh = mDrawBitmap.getHeight();
		} else {
			bw = Myapp.getmSWidth();
			bh = Myapp.getmSHeight();
		}
	}

	private void createPaint(Context context) {
		mPaint = initPaint();
		bottomMargin = LuxUiUtil.dp2px(context,8);
		paintSize = LuxUiUtil.sp2px(context, 1);
		circleRadius = paintSize * 2;
		linePaint = new Paint();
		linePaint.setColor(0xff7ae46d);
		linePaint.setDither(true);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeWidth(paintSize);
	}

	private Paint initPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		return paint;
	}

	public Bitmap getBitmap() {
		return mDrawBitmap;
	}

	public void setImgToCanvas(Bitmap bitmap) {
		// The previous bitmap goes to LuxUiUtil.clearBmp before the swap, then the fit is
		// recomputed for the new size.
		LuxUiUtil.clearBmp(mDrawBitmap);
		mDrawBitmap = bitmap;
		getBWH();
		initScaleTran();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xffaaaaaa);
		canvas.save();
		// Only the bitmap is drawn under matrix; after restore the overlay is drawn in plain view
		// pixels, so zoom does not resize it.
		canvas.setMatrix(matrix);
		if (LuxUiUtil.isBitmapNotNull(mDrawBitmap)) {
			canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
		}
		canvas.restore();
		//画光斑仪
		if (isShowLoupe && tempx != -1 && tempy != -1) {
			canvas.save();
			int halfHeight = luxmeterHeight()/2;
			boardMatrix.reset();
			// Rotates about the middle of the overlay's bottom edge, the same pivot getTranXY and
			// computeRotateAndScale use.
			boardMatrix.postRotate(currRotation, originalX, originalY + halfHeight);
			canvas.concat(boardMatrix);
			mPaint.setStrokeWidth(paintWidth / rate);
				float left = originalX - radius/2;
				float right = originalX + radius/2;
			float top = originalY - halfHeight;
			float bottom = originalY + halfHeight;
			destRectf.set(left, top, right, bottom);
				canvas.drawBitmap(mBitmap, srcRect, destRectf, mPaint);
			// The baseline runs from the centre, bottomMargin above the bottom edge, right to the
			// edge; computeDegree measures the touch line against it.
			canvas.drawCircle(originalX, bottom - bottomMargin, circleRadius, linePaint);
			canvas.drawLine(originalX, bottom - bottomMargin, right, bottom - bottomMargin, linePaint);
			if(touchX != 0 && touchY != 0) {
				canvas.drawLine(originalX, bottom - bottomMargin, touchX, touchY, linePaint);
				computeDegree(bottom - bottomMargin);
			}

			moveDest.set(right - radius/4 -halfIcon,bottom-clickIconSize ,right - radius/4 +halfIcon , bottom);
			rotateDest.set(radius/4+left - halfIcon, bottom - clickIconSize, radius/4+left + halfIcon, bottom);
			// tempMargin = halfArea - halfIcon (5 dp for 30 dp and 20 dp) centres each larger
			// touch square on its icon; all rects are in the unrotated frame.
			int tempMargin = halfArea-halfIcon;
			moveTouchDest.set(right - radius/4 -halfArea,bottom-clickAreaSize + tempMargin , right - radius/4 +halfArea , tempMargin + bottom);
			rotateTouchDest.set(radius/4+left - halfArea, bottom - clickAreaSize + tempMargin, radius/4 + left + halfArea, tempMargin + bottom);

			canvas.drawBitmap(moveIcon,iconSrc,moveDest,mPaint);
			canvas.drawBitmap(rotateIcon,iconSrc,rotateDest,mPaint);
			canvas.restore();
		}
	}

	/**
	 * Math.abs folds atan2 into 0..π, so points above and below the baseline give the same angle.
	 * For example, 100 px left and 100 px up gives |atan2(-100, -100)| = 135°.
	 */
	private void computeDegree(float lineStartY) {
		float detaX = touchX - originalX;
		float detaY = touchY - lineStartY;
		double radian = Math.abs(Math.atan2(detaY, detaX));
		degree = (float)Math.toDegrees(radian);
		if(picCallback != null)
			picCallback.result(degree, radian);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All events are consumed. After a pinch, tranPoint re-derives the bitmap-coordinate
		// centre so the overlay stays still on screen while the image moves under it.
		int pointerCount = event.getPointerCount();
		if (pointerCount == 1) {
			drawMode(event, event.getX(), event.getY());
		} else {
			isRateMode = true;
			scalePlugin.scaleMode(event);
			setTranRate();
			tranPoint(originalX, originalY);
		}
		return true;
	}

	private boolean drawMode(MotionEvent event, float x, float y) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//切换选中模式的时候记录初试坐标
				if (isRateMode) {
					isRateMode = false;
				}
				startPoint.x = x;
				startPoint.y = y;
				touch_start(x, y);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_UP:
				// Stores the angle so the next rotate gesture adds to it instead of starting over.
				oldRotation = currRotation;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRateMode) {
					touch_move(x, y);
				}
				break;
		}
		return true;
	}

	private void computeRotateAndScale(PointF currPos) {
		// New angle = stored angle plus how far the finger has turned about the pivot since
		// ACTION_DOWN.
		currRotation = oldRotation + LuxMathUtil.rotation(currPos.x, currPos.y, originalX, originalY + luxmeterHeight()/2) - LuxMathUtil.rotation(startPoint.x, startPoint.y, originalX, originalY + luxmeterHeight()/2);
	}

	private void tranPoint(float x, float y) {
		if (rate != 0) {
			// View to bitmap: with rate 0.5 and tran (0, 250), view (500, 500) maps to (1000,
			// 500); a zero rate skips the division.
			tempx = (x - tran[0]) / rate;
			tempy = (y - tran[1]) / rate;
		} else {
			tempx = x - tran[0];
			tempy = y - tran[1];
		}
	}

	private void reverseTranPoint(float x, float y) {
		if (rate != 0) {
			// Inverse of tranPoint, reading tempx and tempy rather than its arguments.
			originalX = tempx * rate + tran[0];
			originalY = tempy * rate + tran[1];
		} else {
			originalX = tempx + tran[0];
			originalY = tempy + tran[1];
		}
	}

	private void setTranRate() {
		tran = new float[]{0, 0};
		// Mapping the origin gives the translation; mapRadius(1) gives the scale factor for a
		// matrix that scales both axes equally.
		matrix.mapPoints(tran);
		rate = matrix.mapRadius(1);
	}


	private float moveX, moveY;
	private ScalePlugin scalePlugin;
	private Bitmap rotateIcon;
	private Bitmap moveIcon;

	protected void touch_start(float x, float y) {
		// The finger is un-rotated so it can be tested against the rects built by onDraw; the move
		// area is checked first.
		PointF pointF = getTranXY(x, y);
		if(moveTouchDest.contains(pointF.x, pointF.y)) {
			currMode = 1;
		} else if(rotateTouchDest.contains(pointF.x, pointF.y)) {
			currMode = 2;
		} else {
			currMode = 0;
			touchX = pointF.x;
			touchY = pointF.y;
		}
		setTranRate();
		startX = x;
		startY = y;
		invalidate();
	}

	/**
	 * Rotates by -currRotation about the pivot, undoing the canvas rotation: at 90°, a point 10 px
	 * right of the pivot maps to 10 px above it.
	 */
	private PointF getTranXY(float x, float y) {
		float centerX = originalX, centerY = originalY + luxmeterHeight()/2;
		float radians = new Float(Math.toRadians(currRotation));
		float rotatedX = new Float((x - centerX) * Math.cos(radians) + (y - centerY) * Math.sin(radians) + centerX);
		float rotatedY = new Float((-1) * (x - centerX) * Math.sin(radians) + (y - centerY) * Math.cos(radians) + centerY);
		return new PointF(rotatedX,rotatedY);
	}

	protected void touch_move(float x, float y) {
		if(currMode == 1) {
			// Applies only the step since the last event and then resets the start, so the overlay
			// tracks the finger.
			moveX = x - startX;
			moveY = y - startY;
			originalX += moveX;
			originalY += moveY;
			tranPoint(originalX, originalY);
			startX = x;
			startY = y;
		} else if(currMode == 2) {
			computeRotateAndScale(new PointF(x, y));
		} else {
			PointF pointF = getTranXY(x, y);
			touchX = pointF.x;
			touchY = pointF.y;
		}
		invalidate();
	}


	//清理资源
	public void clear(){
		LuxUiUtil.clearBmp(mDrawBitmap);
		LuxUiUtil.clearBmp(mBitmap);
	}

	public interface PicCallback{
		/**
		 * result gets the angle on each draw with a line; refreshView gets a colour from
		 * pickColor.
		 */
		void result(float degree, double radian);
		void refreshView(int color);
	}

	@Override
	public void pickColor(int color) {
		if (picCallback != null) {
			picCallback.refreshView(color);
		}
	}
}
