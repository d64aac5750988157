/*
 * Shows a bitmap fitted and centred in the view, with a draggable, rotatable loupe image over it
 * that measures an angle. The image transform lives in matrix, which LuxScalePlugin changes during
 * two-finger gestures. setTranRate reads its translation and scale back into tran and rate, and
 * tranPoint and reverseTranPoint convert the loupe anchor between view coordinates (originalX/Y)
 * and image coordinates (tempx/tempy). Single-finger touches pick a mode in touch_start from hit
 * areas laid out in onDraw; touch_move then drags the loupe, rotates it, or moves the target
 * point. onDraw draws a line from the loupe's baseline to that point, and computeDegree reports
 * its angle through PicCallback.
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
import com.qualevio.luxmeter.fragment.LuxMarketFragment;
import com.qualevio.luxmeter.plugin.LuxPickColorPlugin;
import com.qualevio.luxmeter.plugin.LuxScalePlugin;
import com.qualevio.luxmeter.util.LuxMathUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class LuxDrawView extends LuxBaseDrawView implements LuxPickColorPlugin.PickColorCallback {
    float currRotation;// 所拖动后的旋转角度
    float tempx = -1, tempy = -1;// 在原始图片上的点的坐标，所有旋转和移动的路径需要还原到原始图片上面进行计算。
    float scale = 1;// 缩放完成后图片在view中占比例
    float rate = 1;// 图片放大或者缩小后，需要实时将坐标系进行缩放变换，此变量记录此变换。默认为1，缩小时减小，放大时增大
    public int mWidth, mHeight;
    /**
     * Size of the bitmap being shown. It starts at the screen size and is replaced by getBWH.
     */
    public int bw = Myapp.getmSWidth();
    public int bh = Myapp.getmSHeight();
    /**
     * Loupe width in pixels, set to mWidth so the loupe spans the full drawing width.
     */
    public int radius;
    public Canvas mDrawCanvas;
    public Bitmap originalBitmap;
    public Bitmap mDrawBitmap;
    public float bottomMargin; // 底部距离
    public Matrix matrix = new Matrix();
    public Paint mPaint, linePaint;
    float originalX, originalY;
    float oldRotation;
    float touchX, touchY;
    /**
     * destRectf is where the loupe image is drawn. The plain Dest rects place the icons, and the
     * TouchDest rects are larger hit areas, all in the loupe's unrotated frame.
     */
    RectF destRectf, rotateDest, moveDest, rotateTouchDest = new RectF(), moveTouchDest = new RectF();
    Rect iconSrc;
    private int halfArea, halfIcon, clickAreaSize, clickIconSize;
    private Bitmap rotateIcon, moveIcon;
    private Bitmap mBitmap;
    private float moveX, moveY, circleRadius;
    private float startX, startY;
    Rect srcRect;
    private LuxScalePlugin scalePlugin;
    private float[] tran = new float[]{0, 0};// 记录视图移动的距离
    private float degree = 0;// 旋转角度
    /**
     * Mode 0 moves the measuring target point.
     */
    private int currMode = 0; // 当前模式，1为拖动，2为旋转
    private float paintSize;
    private static final float paintWidth = LuxUiUtil.dp2px(Myapp.mContext, 2);
    private PicCallback picCallback;
    boolean isShowLoupe = true;

    public interface PicCallback {
        void result(float degree, double rad);

        void refreshView(int color);
    }

    public boolean isShowLoupe() {
        return isShowLoupe;
    }

    public void setShowLoupe(boolean showLoupe) {
        isShowLoupe = showLoupe;
        invalidate();
    }

    public LuxDrawView(Context context, PicCallback picCallback, int width, int height, Bitmap srcBitmap) {
        super(context);
        this.picCallback = picCallback;

        // Non-positive sizes fall back to a square with the screen width as its side.
        if (width > 0 && height > 0) {
            mWidth = width;
            mHeight = height;
        } else {
            mWidth = Myapp.getmSWidth();
            mHeight = mWidth;
        }
        radius = mWidth;

        // Without a usable source bitmap, a bitmap of the view size from LuxUiUtil.createBitmap is
        // drawn instead.
        if (LuxUiUtil.isBitmapNotNull(srcBitmap)) {
            mDrawBitmap = srcBitmap;
        } else {
            mDrawBitmap = LuxUiUtil.createBitmap(mWidth, mHeight);
        }
        // common must run after mDrawBitmap is chosen because getBWH reads its size.
        // luxmeterHeight divides by the loupe bitmap's width, so it is only used after the decode
        // below.
        common(context);
        initPlugin();
        // The loupe image is picked by the selection stored in LuxMarketFragment. Any exception
        // falls back to a default loupe drawable.
        try {
            mBitmap = BitmapFactory.decodeResource(getResources(), LuxMarketFragment.LOUPE_MARKET[LuxMarketFragment
                    .getSelectPos()]);
        } catch (Exception e) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.screen_pick_bg1);
            e.printStackTrace();
        }
        srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        destRectf = new RectF();
        destRectf.set(0, 0, radius, luxmeterHeight());

        // 初始化位置
        initOptBtn(context);
    }

    // 操作按钮初始化
    private void initOptBtn(Context context) {
        clickAreaSize = LuxUiUtil.dp2px(context, 30);
        halfArea = clickAreaSize / 2;

        clickIconSize = LuxUiUtil.dp2px(context, 20);
        halfIcon = clickIconSize / 2;
        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.luxmeter_rotate);
        moveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.draw_arrow);
        iconSrc = new Rect(0, 0, rotateIcon.getWidth(), rotateIcon.getHeight());

        int scaleX, scaleY, rotateX, rotateY;

        // Starting icon places: move is centred at three quarters of the loupe width and rotate at
        // one quarter, both on its bottom edge. For example, radius 1080 and halfIcon 30 put
        // rotate at x 240 to 300. onDraw recomputes these each frame.
        scaleX = radius * 3 / 4 - halfIcon;
        scaleY = luxmeterHeight() - clickIconSize;

        rotateX = radius / 4 - halfIcon;
        rotateY = luxmeterHeight() - clickIconSize;

        // 起始移动位置
        moveDest = new RectF(scaleX, scaleY, radius * 3 / 4 + halfIcon, luxmeterHeight());
        rotateDest = new RectF(rotateX, rotateY, radius / 4 + halfIcon, luxmeterHeight());
    }

    /**
     * Loupe height that keeps the loupe image's aspect ratio at width radius, using integer math.
     * For example, radius 1080 with a 400x200 image gives 540.
     */
    private int luxmeterHeight() {
        return radius * mBitmap.getHeight() / mBitmap.getWidth();
    }

    private void initPlugin() {
        scalePlugin = new LuxScalePlugin(this, matrix);
    }

    /**
     * 初始化宽度自适应
     */
    private void initScaleTran() {
        // Fit-centre: a bitmap relatively wider than the view is scaled to the view width,
        // otherwise to the view height. For example, a 2000x1000 bitmap in a 1000x1000 view has
        // bitmapRate 2 > 1, so scale is 0.5, the image becomes 1000x500 and initY is 250.
        float bitmapRate = bw * 1.0f / bh;
        float drawRate = mWidth * 1.0f / mHeight;
        matrix.reset();

        float scaledWidth, scaledHeight;// 初始化变换后的图片长及宽的倍数

        if (bitmapRate > drawRate) {
            // 按宽度缩放
            scaledWidth = mWidth * 1.0f;
            scaledHeight = bh * scaledWidth / bw;
            scale = scaledWidth / bw;
        } else {
            // 按高度缩放
            scaledHeight = mHeight * 1.0f;
            scaledWidth = scaledHeight * bw / bh;
            scale = scaledHeight / bh;
        }

        matrix.postScale(scale, scale);

        // 初始化居中显示
        float initX = (mWidth - scaledWidth) / 2;
        float initY = (mHeight - scaledHeight) / 2;
        matrix.postTranslate(initX, initY);

        float[] origin = new float[]{0, 0};
        matrix.mapPoints(origin);

        // Syncs tran and rate with the refitted matrix so later coordinate conversions use it.
        setTranRate();
    }

    /**
     * 共通参数设置
     */
    private void common(Context context) {
        // 如果传入图片为空，则使用全局
        getBWH();
        initScaleTran();
        createPaint(context);
        mDrawCanvas = new Canvas();
        mDrawCanvas.setBitmap(mDrawBitmap);

        // The loupe anchor starts at the screen centre in image coordinates. reverseTranPoint maps
        // tempx/tempy into view coordinates; with scale 0.5 and tran (0, 250), tempx 540 gives
        // originalX 270.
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

        // Distance of the measuring baseline above the loupe's bottom edge.
        bottomMargin = LuxUiUtil.dp2px(context, 8);
        paintSize = LuxUiUtil.sp2px(context, 1);
        // The origin dot is twice the line's stroke width.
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

    /**
     * The previous bitmap is passed to LuxUiUtil.clearBmp before the matrix is refitted to the new
     * one. originalX/Y stay unchanged, so the loupe keeps its place on screen.
     */
    public void setImgToCanvas(Bitmap bitmap) {
        LuxUiUtil.clearBmp(mDrawBitmap);
        mDrawBitmap = bitmap;
        getBWH();
        initScaleTran();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFAAAAAA);

        // 图片拉伸居中显示
        canvas.save();
        // setMatrix replaces the canvas transform, so the image is drawn at its pan and zoom
        // state. restore drops that transform before the loupe, which is drawn in plain view
        // coordinates.
        canvas.setMatrix(matrix);
        if (LuxUiUtil.isBitmapNotNull(mDrawBitmap)) {
            canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
        }

        canvas.restore();

        // 绘制放大镜
        if (isShowLoupe) {
            if (tempx != -1 && tempy != -1) {
                canvas.save();
                // 需要完整居中显示在绘图区域
                int halfHeight = luxmeterHeight() / 2;
                boardMatrix.reset();
                // The pivot is the loupe's bottom centre, the same point getTranXY and
                // computeRotateAndScale use, so hit tests match the drawn icons.
                boardMatrix.postRotate(currRotation, originalX, originalY + halfHeight);
                canvas.concat(boardMatrix);

                // The stroke width shrinks as zoom grows; rate 2 halves the 2 dp width.
                mPaint.setStrokeWidth(paintWidth / rate);

                destRectf.set(originalX - radius / 2, originalY - halfHeight, originalX + radius / 2, originalY + halfHeight);

                canvas.drawBitmap(mBitmap, srcRect, destRectf, mPaint);
                // The dot marks the angle origin on the baseline. The horizontal line from it to
                // the loupe's right edge is the zero-degree reference.
                canvas.drawCircle(originalX, originalY + halfHeight - bottomMargin, circleRadius, linePaint);
                canvas.drawLine(originalX, originalY + halfHeight - bottomMargin, originalX + radius / 2, originalY + halfHeight -
                        bottomMargin, linePaint);

                // touchX/Y start at 0, so no measuring line or angle is reported until a touch
                // outside the icons sets a target.
                if (touchX != 0 && touchY != 0) {
                    // touchX/Y were un-rotated by getTranXY and are drawn inside the rotated
                    // canvas, so the line ends under the finger.
                    canvas.drawLine(originalX, originalY + halfHeight - bottomMargin, touchX, touchY, linePaint);
                    // 绘制角度
                    computeDegree(originalY + halfHeight - bottomMargin);
                }

                // Icons are rebuilt each frame from originalX/Y: move at three quarters of the
                // loupe width and rotate at one quarter, resting on the bottom edge.
                moveDest.set(originalX + radius / 2 - radius / 4 - halfIcon, originalY + halfHeight - clickIconSize,
                        originalX + radius / 2 - radius / 4 + halfIcon, originalY + halfHeight);
                rotateDest.set(originalX - radius / 2 + radius / 4 - halfIcon, originalY + halfHeight - clickIconSize,
                        originalX - radius / 2 + radius / 4 + halfIcon, originalY + halfHeight);
                // Hit rects are clickAreaSize wide around the icon centres. diff shifts them down
                // so the extra area is split evenly above and below; with 30 dp areas and 20 dp
                // icons, each side gains 5 dp.
                int diff = halfArea - halfIcon;

                moveTouchDest.set(originalX + radius / 2 - radius / 4 - halfArea, originalY + halfHeight - clickAreaSize +
                                diff, originalX + radius / 2 - radius / 4 + halfArea, originalY + halfHeight + diff);
                rotateTouchDest.set(originalX - radius / 2 + radius / 4 - halfArea, originalY + halfHeight - clickAreaSize +
                        diff, originalX - radius / 2 + radius / 4 + halfArea, originalY + halfHeight + diff);
                canvas.drawBitmap(moveIcon, iconSrc, moveDest, mPaint);
                canvas.drawBitmap(rotateIcon, iconSrc, rotateDest, mPaint);

                canvas.restore();
            }
        }
    }

    /**
     * 计算角度
     */
    private void computeDegree(float y) {
        // The angle comes from atan2 of the offset from the baseline origin. abs folds points on
        // either side of the baseline into 0 to 180, so offsets (-10, -10) and (-10, 10) both give
        // 135 degrees.
        float lenX = touchX - originalX;
        float lenY = touchY - y;
        double rad = Math.atan2(lenY, lenX);
        rad = Math.abs(rad);
        degree = (float) Math.toDegrees(rad);

        if (picCallback != null)
            picCallback.result(degree, rad);
    }

    Matrix boardMatrix = new Matrix();

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // One pointer drives the loupe. With more pointers, scalePlugin changes matrix, tran and
        // rate are refreshed, and tempx/tempy are recomputed from the unchanged view position, so
        // the loupe stays put while the image moves beneath it.
        if (ev.getPointerCount() == 1) {
            drawMode(ev, ev.getX(), ev.getY());
        } else {
            // Blocks single-finger moves until the next ACTION_DOWN, so lifting one finger after a
            // pinch does not move the loupe.
            isRateMode = true;
            scalePlugin.scaleMode(ev);
            // 缩放生效实时生效
            setTranRate();
            tranPoint(originalX, originalY);
        }
        return true;
    }

    // 按下时的坐标，用于计算旋转角度
    PointF startPoint = new PointF();

    /**
     * 绘制模式
     */
    private boolean drawMode(MotionEvent ev, float x, float y) { // 单指模式
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 表示旋转完毕，拖到生效
                if (isRateMode) {
                    isRateMode = false;
                }
                startPoint.x = x;
                startPoint.y = y;

                touch_start(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isRateMode)
                    touch_move(x, y);

                break;
            case MotionEvent.ACTION_UP:
                // Stores the rotation reached so the next rotate drag adds to it.
                oldRotation = currRotation;
                break;

        }
        return true;
    }

    /**
     * 计算缩放与旋转角度
     */
    private void computeRotateAndScale(PointF newPoint) {
        // The new rotation is the stored rotation plus how far the finger has turned around the
        // pivot since ACTION_DOWN. For example, oldRotation 10 with a 30-degree turn gives 40.
        float newAng = LuxMathUtil.rotation(newPoint.x, newPoint.y, originalX, originalY + (luxmeterHeight() / 2));
        float startAng = LuxMathUtil.rotation(startPoint.x, startPoint.y, originalX, originalY + (luxmeterHeight() / 2));
        currRotation = oldRotation + newAng - startAng;
    }

    /**
     * 单个坐标转换
     */
    private void tranPoint(float x, float y) {
        // Maps view to image coordinates by undoing tran and rate. With rate 2 and tran (100, 50),
        // the view point (300, 250) becomes (100, 100). Rate 0 skips the division.
        if (rate != 0) {
            tempx = (x - tran[0]) / (rate);
            tempy = (y - tran[1]) / (rate);
        } else {
            tempx = x - tran[0];
            tempy = y - tran[1];
        }
    }

    /**
     * 反向转换
     */
    private void reverseTranPoint(float x, float y) {
        // Maps image to view coordinates, the inverse of tranPoint, reading tempx/tempy.
        if (rate != 0) {
            originalX = tempx * rate + tran[0];
            originalY = tempy * rate + tran[1];
        } else {
            originalX = tempx + tran[0];
            originalY = tempy + tran[1];
        }
    }

    /**
     * 设置移动距离与缩放比例
     */
    private void setTranRate() {

        // tran becomes where matrix puts the image origin, and rate is the length that a unit
        // length maps to.
        tran = new float[]{0, 0};
        matrix.mapPoints(tran);

        rate = matrix.mapRadius(1);
    }

    /**
     * 单点点击
     */
    protected void touch_start(float x, float y) {

        // 从图片所在的矩阵（已经经过旋转、移动、缩放）中的一个点，想求其在原图中的位置
        // 具体方式为是逆向求解，暂时实现不了
        // 所以此处需要对move与旋转区域进行点击判断

        PointF tranXY = getTranXY(x, y);
        // The touch is un-rotated into the loupe's frame and tested against the hit areas from the
        // last onDraw. Move is checked before rotate; any other touch becomes the new target
        // point.
        if (moveTouchDest.contains(tranXY.x, tranXY.y)) {
            currMode = 1;
        } else if (rotateTouchDest.contains(tranXY.x, tranXY.y)) {
            currMode = 2;
        } else {
            currMode = 0;
            touchX = tranXY.x;
            touchY = tranXY.y;
        }

        setTranRate();
        // Raw view coordinates, used as the base for drag deltas in touch_move.
        startX = x;
        startY = y;
        invalidate();
    }

    /**
     * 反向求解点击的范围
     */
    private PointF getTranXY(float x, float y) {
        // Rotates (x, y) by -currRotation around the bottom-centre pivot, undoing the drawn
        // rotation. With currRotation 90, a point 10 px right of the pivot maps to 10 px above it.
        float centerX = originalX;
        float centerY = originalY + (luxmeterHeight() / 2);
        Float rad = new Float(Math.toRadians(currRotation));
        float targetX = x - originalX;
        float targetY = y - centerY;
        Float rotatedX = new Float(targetX * Math.cos(rad) + targetY * Math.sin(rad) + centerX);
        Float rotatedY = new Float(-targetX * Math.sin(rad) + targetY * Math.cos(rad) + centerY);

        return new PointF(rotatedX, rotatedY);
    }

    /**
     * 移动
     */
    protected void touch_move(float x, float y) {
        // Adds the finger delta since the last event to the loupe position and updates its image
        // coordinates. The start point is reset each event so deltas are not counted twice.
        if (currMode == 1) {
            moveX = x - startX;
            moveY = y - startY;
            originalX += moveX;
            originalY += moveY;
            tranPoint(originalX, originalY);
            startX = x;
            startY = y;
        } else if (currMode == 2) {
            PointF endPoint = new PointF(x, y);
            computeRotateAndScale(endPoint);
        } else {
            // 其余情况下，用手指移动目标点
            PointF tranXY = getTranXY(x, y);
            // The target follows the finger, stored in the loupe's unrotated frame.
            touchX = tranXY.x;
            touchY = tranXY.y;
        }

        invalidate();
    }

    /**
     * Passes both the shown image and the loupe image to LuxUiUtil.clearBmp.
     */
    public void clear() {
        LuxUiUtil.clearBmp(mDrawBitmap);
        LuxUiUtil.clearBmp(mBitmap);
    }

    @Override
    public void pickColor(int color) {
        if (picCallback != null) {
            picCallback.refreshView(color);
        }
    }

}
