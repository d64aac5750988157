/*
 * Draws a compass dial, a bubble level and a heading caption onto one canvas, and tilts the whole
 * drawing in 3D while it is touched. Heading val, reference saveVal and the two tilt values arrive
 * through setters. onMeasure derives every radius and the dial centre from one measured size.
 * onDraw applies the camera matrix before the drawing helpers, which share the canvas through
 * mCanvas and reuse the same RectF fields. Touch events map the finger's offset from the view
 * centre to camera rotation and translation, and on release a ValueAnimator springs both back to
 * zero, invalidating on each frame.
 */
package com.qualevio.luxmeter.ui.compass;

import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.util.LuxUiUtil;

/**
 * Vertically the drawing stacks a top band of mTextHeight for the big triangle and the change
 * label, then the dial of diameter 2*mOutSideRadius, then the heading caption.
 */
public class CompassView extends View {
    //刻度线的画笔
    private Paint mDeepGrayPaint = new Paint(),
    //圆环的画笔
    mLightGrayPaint,
    //东南西北处长刻度线的画笔
    mLongMarkPaint,
    //底部方向文字的画笔
    mTextPaint,
    //绘制bitmap的画笔
    mImgPaint,
    // 圆的画笔
    whitePaint,
    whiteFillPaint,
    grayPaint,grayboardPaint,
    //北字的画笔
    mNorthPaint,
    //西南东的画笔
    mOthersPaint,
    //指南针中间的值的画笔
    mCenterPaint,
    //指南针中小数值的画笔
    mSamllDegreePaint,
    //变化角度值的画笔
    mvalPaint,
    mAnglePaint,mAnglePaint1;

    /**
     * Scratch bounds refilled by getTextBounds before each use, so measured text widths can centre
     * labels horizontally.
     */
    private Rect mTextRect,mPositionRect,mCenterTextRect,mSencondRect,mThirdRect;
    /**
     * Rebuilt every frame in set3DMetrix from mCamera's rotation plus the centring translations.
     */
    private Matrix mCameraMatrix;
    private Camera mCamera;
    // 三角形的高HP
    private static final int mTriangleHeight = 40;
    // 三角形的边长AB
    private static final float mTriangleSide = 46.18F;
    /**
     * Band below the dial, 0.382 of width; drawText puts the caption baseline half of this below
     * the dial.
     */
    private int bottomTextheight;
    /**
     * The outer ring's top edge and the big triangle's base both sit at this y.
     */
    private int mTextHeight;
    /**
     * Pixel shift at a percent of ±1: 2% of the outer radius, e.g. 6 px for a radius of 300.
     */
    private float mMaxCameraTranslate;
    /**
     * Added after centring in set3DMetrix; set by touches and animated back to 0 by startRestore.
     */
    private float mCameraTranslateX;
    private float mCameraTranslateY;
    /**
     * Camera tilt in degrees reached when getPercent returns ±1.
     */
    private float mMaxCameraRotate = 10;
    private float mCameraRotateX;
    private float mCameraRotateY;
    /**
     * Square side chosen in onMeasure; used for horizontal centring and as the divisor in
     * getPercent.
     */
    private int width;

    // 外圆半径
    private int mOutSideRadius;
    // 内圆半径
    private int mCircumRadius;
    /**
     * Side of an equilateral triangle whose height is mTriangleHeightBig, i.e. 2h/√3.
     */
    float mSmallTriangleSide;
    /**
     * Half the gap between the outer and inner radius; the small triangle fills the inner half of
     * that gap.
     */
    int mTriangleHeightBig;
    /**
     * Dial centre, used as the pivot for every rotation and as the level's centre.
     */
    int x0,y0;
    /**
     * rectf holds the bubble oval; arcRectf is reset before every arc, so no new RectF is needed
     * per frame.
     */
    RectF rectf = new RectF();
    RectF arcRectf =  new RectF();
    private boolean isShowLevel = true;
    /**
     * Tilt values truncated to int by the setters; drawCircle uses the sign for direction and
     * magnitude out of 180 for offset.
     */
    private int zVal = 0;
    private int yVal = 0;
    /**
     * Heading in degrees; drawText's sectors and the arcs read it as 0..360.
     */
    private float val = 0.0f;
    /**
     * Reference heading; while it is 0 drawCompassOutSide shows no change arc.
     */
    private float saveVal = 0.0f;
    private String text="北";
    private int levelCircleRadius;
    /**
     * Decoded once; the source rects cover the whole bitmap, so drawBitmap scales them into the
     * destination rects.
     */
    private Bitmap smallTriangle;
    private Bitmap bigTriangle;
    /**
     * Holds the canvas only for the current onDraw pass, so the draw helpers work only when called
     * from there.
     */
    private Canvas mCanvas;
    private Rect smallDestRect = new Rect();
    private Rect smallSrcRect;
    private Rect bigDestRect = new Rect();
    private Rect bigSrcRect;
    /**
     * Latest restore animation, kept so ACTION_DOWN can cancel it.
     */
    private ValueAnimator mValueAnimator;

    public boolean isShowLevel() {
        return isShowLevel;
    }

    public void setShowLevel(boolean showLevel) {
        isShowLevel = showLevel;
    }

    public int getzVal() {
        return zVal;
    }

    /**
     * The int cast drops fractions, e.g. 12.9 becomes 12; like every setter here it only stores,
     * so callers must invalidate() to redraw.
     */
    public void setzVal(float zVal) {
        this.zVal = (int)zVal;
    }

    public int getyVal() {
        return yVal;
    }

    public void setyVal(float yVal) {
        this.yVal = (int)yVal;
    }

    public float getVal() {
        return val;
    }

    public void setVal(float val) {
        this.val = val;
    }

    public float getSaveVal() {
        return saveVal;
    }

    public void setSaveVal(float saveVal) {
        this.saveVal = saveVal;
    }

    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds every paint once, with text sizes converted from sp, and decodes the triangle
     * bitmaps; all size-dependent values wait for onMeasure.
     */
    public CompassView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mDeepGrayPaint.setStyle(Paint.Style.STROKE);
        mDeepGrayPaint.setAntiAlias(true);
        mDeepGrayPaint.setStrokeWidth(3);
        mDeepGrayPaint.setColor(context.getResources().getColor(R.color.deepGray));

        mLightGrayPaint = new Paint();
        mLightGrayPaint.setAntiAlias(true);
        mLightGrayPaint.setStrokeWidth(4);
        mLightGrayPaint.setStyle(Paint.Style.STROKE);
        mLightGrayPaint.setColor(context.getResources().getColor(R.color.color_333));

        mLongMarkPaint = new Paint();
        mLongMarkPaint.setStyle(Paint.Style.FILL);
        mLongMarkPaint.setAntiAlias(true);
        mLongMarkPaint.setStrokeWidth(3);
        mLongMarkPaint.setColor(context.getResources().getColor(R.color.color_333));

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(LuxUiUtil.sp2px(context, 26));
        mTextPaint.setColor(context.getResources().getColor(R.color.color_333));

        mImgPaint = new Paint();

        //水平仪圆的画笔
        whitePaint = new Paint();
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(3);
        whitePaint.setColor(context.getResources().getColor(R.color.color_333));

        whiteFillPaint = new Paint();
        whiteFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint.setAntiAlias(true);
        whiteFillPaint.setColor(0xff018dca);

        grayPaint = new Paint();
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(0xff80cbf6);

        grayboardPaint = new Paint();
        grayboardPaint.setStyle(Paint.Style.STROKE);
        grayboardPaint.setAntiAlias(true);
        grayboardPaint.setStrokeWidth(3);
        grayboardPaint.setColor(context.getResources().getColor(R.color.color_333));
        //北西南东四个字画笔
        mTextRect = new Rect();
        mNorthPaint = new Paint();
        mNorthPaint.setStyle(Paint.Style.STROKE);
        mNorthPaint.setAntiAlias(true);
        mNorthPaint.setTextSize(LuxUiUtil.sp2px(context, 16));
        mNorthPaint.setColor(0xffc10000);

        mOthersPaint = new Paint();
        mOthersPaint.setStyle(Paint.Style.STROKE);
        mOthersPaint.setAntiAlias(true);
        mOthersPaint.setTextSize(LuxUiUtil.sp2px(context, 16));
        mOthersPaint.setColor(context.getResources().getColor(R.color.text_color1));
        mPositionRect = new Rect();
        //指南针中间的值的画笔
        mCenterTextRect = new Rect();
        mCenterPaint = new Paint();
        mCenterPaint.setStyle(Paint.Style.STROKE);
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setTextSize(LuxUiUtil.sp2px(context, 12));
        mCenterPaint.setColor(context.getResources().getColor(R.color.color_333));

        //指南针中小数值的画笔

        mSamllDegreePaint = new Paint();
        mSamllDegreePaint.setStyle(Paint.Style.STROKE);
        mSamllDegreePaint.setAntiAlias(true);
        mSamllDegreePaint.setTextSize(LuxUiUtil.sp2px(context, 12));
        mSamllDegreePaint.setColor(context.getResources().getColor(R.color.lightGray));
        //上面角度变化值的画笔
        mvalPaint = new Paint();
        mvalPaint.setStyle(Paint.Style.STROKE);
        mvalPaint.setAntiAlias(true);
        mvalPaint.setTextSize(LuxUiUtil.sp2px(context, 14));
        mvalPaint.setColor(context.getResources().getColor(R.color.color_333));

        mSencondRect = new Rect();
        mThirdRect = new Rect();
        //当前方向角度弧的画笔
        mAnglePaint = new Paint();
        mAnglePaint.setStyle(Paint.Style.STROKE);
        mAnglePaint.setAntiAlias(true);
        mAnglePaint.setStrokeWidth(5);
        mAnglePaint.setColor(0xffc10000);

        //角度变化弧的画笔
        mAnglePaint1 = new Paint();
        mAnglePaint1.setStyle(Paint.Style.STROKE);
        mAnglePaint1.setAntiAlias(true);
        mAnglePaint1.setStrokeWidth(5);
        mAnglePaint1.setColor(0xff018dca);

        //加载三角形bitmap
        smallTriangle = BitmapFactory.decodeResource(context.getResources(), R.drawable.triangle_small);
        bigTriangle = BitmapFactory.decodeResource(context.getResources(), R.drawable.triangle_big);

        smallSrcRect = new Rect(0, 0, smallTriangle.getWidth(), smallTriangle.getHeight());
        bigSrcRect = new Rect(0, 0, bigTriangle.getWidth(), bigTriangle.getHeight());


        mCameraMatrix = new Matrix();
        mCamera = new Camera();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stored so the helpers below can draw without a canvas parameter.
        mCanvas = canvas;
        // Must come first: the concat is not wrapped in save/restore, so it applies to every later
        // draw, while each helper saves and restores only its own rotation; the level is drawn
        // last so it paints over the dial.
        set3DMetrix();
        //画下面的方向和角度
        drawText();

        //画外圆环
        drawCompassOutSide();

        //画指南针里面的环
        drawCompassCircum();
        drawCompassDegreeScale();

        if(isShowLevel){
            drawCircle();

        }
    }

    /**
     * The white circle is drawn whenever the level is shown; with a nonzero tilt a filled
     * half-disc and an oval are drawn inside it and rotated toward the tilt direction.
     */
    private void drawCircle() {
        //绘制水平仪的圆
        mCanvas.save();
        mCanvas.drawCircle(x0,y0,levelCircleRadius,whitePaint);
        if(zVal !=0 || yVal !=0){
            float valX,valY,valTran,angelShort;
            valX = x0 - (float)levelCircleRadius;
            valY = y0 - (float)levelCircleRadius;
            if(zVal != 0){
                // Offset shrinks as tilt grows: with r = 80, zVal 30 gives x0 + 80*(150/180) ≈ x0
                // + 66.7, zVal -90 gives x0 - 40, and 180 lands on the centre.
                valX = x0 + (float)zVal/Math.abs(zVal)*(float)levelCircleRadius*(1.0f-Math.abs(zVal)*1.0f/180);
            }
            if(yVal != 0){
                valY = y0 + (float)yVal/Math.abs(yVal)*(float)levelCircleRadius*(1.0f-Math.abs(yVal)*1.0f/180);
            }

            // The larger-magnitude axis sets the oval's half-height; in the example valTran ≈
            // 66.7, so the oval is 160 by about 133.
            if(Math.abs(zVal)> Math.abs(yVal)){
                valTran = Math.abs(x0-valX);
            }else{
                valTran = Math.abs(y0-valY);
            }
            rectf.set(x0-levelCircleRadius,y0-valTran,x0+levelCircleRadius,y0+valTran);

            // Worked angles: z>0,y=0 gives 90; z=0,y<0 gives 0; z=30,y=-30 gives atan(1)=45;
            // z=30,y=30 gives -45+180=135; z=-30,y=30 gives 45-180=-135.
            if(yVal ==0){
                if(zVal >0){
                    angelShort = 90;
                }else{
                    angelShort = -90;
                }
            }else{
                if(zVal == 0){
                    if(yVal <0){
                        angelShort = 0;
                    }else{
                        angelShort = 180;
                    }

                }else{
                    angelShort = (float)Math.toDegrees((float)Math.atan(-zVal * 1.0f/yVal));
                    if(yVal >0){
                        if(zVal >0){
                            angelShort +=180;
                        }else{
                            angelShort +=-180;
                        }

                    }
                }

            }


            // After rotating about the centre, the 0..180 arc fills the half below the rotated
            // horizontal diameter; the 2 px inset keeps the white circle's stroke visible, then
            // the oval is filled and outlined on top.
            mCanvas.rotate(angelShort,x0,y0);
            arcRectf.set(x0-levelCircleRadius+2,y0-levelCircleRadius+2,x0+levelCircleRadius-2,y0+levelCircleRadius-2);
            mCanvas.drawArc(arcRectf,0,180, true, whiteFillPaint);
            mCanvas.drawOval(rectf, grayPaint);
            mCanvas.drawOval(rectf, grayboardPaint);
            // Shows the larger tilt magnitude; drawn before restore, so it shares the rotation.
            drawCenterText(Math.max(Math.abs(zVal),Math.abs(yVal)));
        }
        mCanvas.restore();
    }

    /**
     * Pre-translating by minus the view centre and post-translating back makes the camera rotation
     * pivot on the view centre rather than the top-left corner; with zero rotation and translation
     * the matrix is identity.
     */
    private void set3DMetrix() {
        mCameraMatrix.reset();

        // camera操作，实现相机的变换达到3D效果
        mCamera.save();
        mCamera.rotateX(mCameraRotateX);
        mCamera.rotateY(mCameraRotateY);
        mCamera.getMatrix(mCameraMatrix);
        // Restoring the camera keeps each frame's rotateX/rotateY from stacking on the previous
        // ones.
        mCamera.restore();

        // 以显示的中间为初始点，方便后面操作
        mCameraMatrix.preTranslate(-getWidth() / 2, -getHeight() / 2);
        mCameraMatrix.postTranslate(getWidth() / 2 + mCameraTranslateX, getHeight() / 2 + mCameraTranslateY);


        // canvas控制，2D效果
        mCanvas.concat(mCameraMatrix);
    }
    //        绘制水平仪中间的角度
    private void drawCenterText( int value) {
        // Baseline sits at the dial centre plus a fifth of the text height, centred horizontally
        // using the measured width.
        String centerText = value+"°";
        mCenterPaint.getTextBounds(centerText, 0, centerText.length(), mCenterTextRect);
        int centerTextWidth = mCenterTextRect.width();
        int centerTextHeight = mCenterTextRect.height();
        mCanvas.drawText(centerText, width / 2 - centerTextWidth / 2, mTextHeight + mOutSideRadius + centerTextHeight/5, mCenterPaint);
    }

    //绘制刻度
    private void drawCompassDegreeScale() {
        mCanvas.save();
        // Measured once per frame: "北" stands for all four direction labels, "30" for two-digit
        // and "300" for three-digit numbers.
        mNorthPaint.getTextBounds("北", 0, "北".length(), mPositionRect);
        int positionTextWidth = mPositionRect.width();
        int positionTextHeight = mPositionRect.height();
        mSamllDegreePaint.getTextBounds("30", 0, "30".length(), mSencondRect);
        int sencondTextWidth = mSencondRect.width();
        int sencondTextHeight = mSencondRect.height();
        mSamllDegreePaint.getTextBounds("300", 0, "300".length(), mThirdRect);
        int thirdTextWidth = mThirdRect.width();
        int thirdTextHeight = mThirdRect.height();
        // Rotating by -val about the dial centre puts mark 0 (north) at the current heading's
        // offset before the loop adds its own steps.
        mCanvas.rotate(-val, width / 2, mOutSideRadius + mTextHeight);
        // Index i sits at 2i degrees, so 180 steps cover the circle: ticks every 5 steps (10°),
        // long ticks and 北/东/南/西 at 0/90/180/270, numbers every 30° otherwise, e.g. i=60 is 120°.
        for (int i = 0; i < 180; i++) {
            // Every mark is drawn straight up at x = width/2 because the canvas rotation places
            // it; ticks run 10 to 30 px inside the inner ring (long ones to 35), labels start 40
            // px inside.
            if (i % 5 == 0)
                mCanvas.drawLine(getWidth() / 2, mTextHeight + mOutSideRadius - mCircumRadius + 10, getWidth() / 2, mTextHeight + mOutSideRadius - mCircumRadius + 30, mDeepGrayPaint);
            if (i == 0 || i == 45 || i == 90 || i == 135)
                mCanvas.drawLine(getWidth() / 2, mTextHeight + mOutSideRadius - mCircumRadius + 10, getWidth() / 2, mTextHeight + mOutSideRadius - mCircumRadius + 35, mLongMarkPaint);
            if (i == 0)
                mCanvas.drawText("北", width / 2 - positionTextWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + positionTextHeight, mNorthPaint);
            else if (i == 45)
                mCanvas.drawText("东", width / 2 - positionTextWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + positionTextHeight, mOthersPaint);
            else if (i == 90)
                mCanvas.drawText("南", width / 2 - positionTextWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + positionTextHeight, mOthersPaint);
            else if (i == 135)
                mCanvas.drawText("西", width / 2 - positionTextWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + positionTextHeight, mOthersPaint);
            else if (i == 15)
                mCanvas.drawText("30", width / 2 - sencondTextWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + sencondTextHeight, mSamllDegreePaint);
            else if (i == 30)
                mCanvas.drawText("60", width / 2 - sencondTextWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + sencondTextHeight, mSamllDegreePaint);
            else if (i == 60)
                mCanvas.drawText("120", width / 2 - thirdTextWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + thirdTextHeight, mSamllDegreePaint);
            else if (i == 75)
                mCanvas.drawText("150", width / 2 - thirdTextWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + thirdTextHeight, mSamllDegreePaint);
            else if (i == 105)
                mCanvas.drawText("210", width / 2 - thirdTextWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + thirdTextHeight, mSamllDegreePaint);
            else if (i == 120)
                mCanvas.drawText("240", width / 2 - thirdTextWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + thirdTextHeight, mSamllDegreePaint);
            else if (i == 150)
                mCanvas.drawText("300", width / 2 - thirdTextWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + thirdTextHeight, mSamllDegreePaint);
            else if (i == 165)
                mCanvas.drawText("330", width / 2 - thirdTextWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + thirdTextHeight, mSamllDegreePaint);
            // Rotations accumulate across the loop; the restore after it undoes all 180 steps plus
            // the -val turn.
            mCanvas.rotate(2, width / 2, mOutSideRadius + mTextHeight);

        }
        mCanvas.restore();
    }
    //绘制指南针里面的圆环
    private void drawCompassCircum() {
        // The ring, small triangle and heading arc are drawn in the -val rotated frame, so they
        // turn with the dial.
        mCanvas.save();

        // 旋转中心为圆心，旋转角度为当前方向值
        mCanvas.rotate(-val, width / 2, mOutSideRadius + mTextHeight);

        // 画小三角形
        smallDestRect.set((int) (width / 2 - mSmallTriangleSide / 2),  mTextHeight + mTriangleHeightBig  , (int) (width / 2 + mSmallTriangleSide / 2), mTextHeight + mTriangleHeightBig * 2);
        // Spans y from mTextHeight + h to mTextHeight + 2h, ending on the inner ring's top; with
        // width 800 that is 233..263.
        mCanvas.drawBitmap(smallTriangle, smallSrcRect, smallDestRect, mImgPaint);

        // 画小圆环
        arcRectf.set(width / 2 - mCircumRadius, mTextHeight + mOutSideRadius - mCircumRadius, width / 2 + mCircumRadius, mTextHeight + mOutSideRadius + mCircumRadius);
        // Sweeping 350° from -85 leaves a 10° gap centred on -90, the top of the rotated frame
        // where the small triangle sits; Android measures angles clockwise from 3 o'clock.
        mCanvas.drawArc(arcRectf, -85, 350, false, mLightGrayPaint);
        float valCompare;
        // At most 180 the arc runs clockwise from the gap's right edge by val; above that it runs
        // counter-clockwise from the left edge by 360-val, e.g. val 300 sweeps -60 from -95, so it
        // never exceeds 180°.
        if(val<=180){
            valCompare = val;
            arcRectf.set(width / 2 - mCircumRadius, mTextHeight + mOutSideRadius - mCircumRadius, width / 2 + mCircumRadius, mTextHeight  + mOutSideRadius + mCircumRadius);
            mCanvas.drawArc(arcRectf, -85, valCompare, false, mAnglePaint);
        }else{
            valCompare = 360-val;
            arcRectf.set(width / 2 - mCircumRadius, mTextHeight + mOutSideRadius - mCircumRadius, width / 2 + mCircumRadius, mTextHeight  + mOutSideRadius + mCircumRadius);
            mCanvas.drawArc(arcRectf, -95, -valCompare, false, mAnglePaint);
        }


        mCanvas.restore();
    }

    /**
     * Draws the fixed outer ring and big triangle, which ignore the heading rotation, plus the
     * change arc and label from saveVal to val.
     */
    private void drawCompassOutSide() {
        mCanvas.save();
        // A saveVal of exactly 0 counts as unset, leaving deltaVal 0 so no change arc or label is
        // drawn.
        float deltaVal = 0.0f;
        if(saveVal != 0)
            deltaVal= saveVal-val;
        // 画大三角形
        bigDestRect.set((int) (width / 2 - mTriangleSide / 2), mTextHeight - mTriangleHeight, (int) (width / 2 + mTriangleSide / 2), mTextHeight);
        // Fixed above the ring with its base on y = mTextHeight, 46.18 by 40, the side of an
        // equilateral triangle of height 40.
        mCanvas.drawBitmap(bigTriangle, bigSrcRect, bigDestRect, mImgPaint);

        arcRectf.set(width / 2 - mOutSideRadius, mTextHeight, width / 2 + mOutSideRadius, mTextHeight + mOutSideRadius * 2);
        // Sweeping 340° from -80 leaves a 20° gap at the top under the big triangle.
        mCanvas.drawArc(arcRectf, -80, 340, false, mLightGrayPaint);
        // Wraps a negative change into 0..360: saveVal 10 and val 40 give -30, which becomes 330.
        if(deltaVal<0){
            deltaVal=360-Math.abs(deltaVal);
        }
        if(deltaVal != 0){//不等于0度时，显示变化值
            // Up to 180 the arc runs clockwise from -80, labelled right of the triangle; otherwise
            // counter-clockwise from -100 by 360-delta, labelled left of it, e.g. 330 sweeps -30
            // and shows "30°".
            if(deltaVal<=180){
                arcRectf.set(width / 2 - mOutSideRadius, mTextHeight, width / 2 + mOutSideRadius, mTextHeight + mOutSideRadius * 2);
                mCanvas.drawArc(arcRectf, -80, deltaVal, false, mAnglePaint1);
                mCanvas.drawText((int)deltaVal+"°", width / 2 + mTriangleSide / 2, mTextHeight, mvalPaint);
            }else{
                arcRectf.set(width / 2 - mOutSideRadius, mTextHeight, width / 2 + mOutSideRadius, mTextHeight + mOutSideRadius * 2);
                mCanvas.drawArc(arcRectf, -100, -(360f-deltaVal), false, mAnglePaint1);
                // With delta above 180 the string has three digits plus "°", so measuring the
                // first three chars stays in range; the width right-aligns the label against the
                // triangle.
                mvalPaint.getTextBounds((int)deltaVal+"°",0,3,mThirdRect);
                int tempWidth=mThirdRect.width();
                mCanvas.drawText((int)(360-deltaVal)+"°", width / 2 - mTriangleSide / 2-tempWidth, mTextHeight, mvalPaint);
            }

        }


        mCanvas.restore();
    }

    /**
     * Cardinal sectors are 30° wide around 0/90/180/270 and intercardinal ones 60°; val 30 gives
     * "东北 30°", val 350 gives "北 350°", and boundaries 15 and 75 fall to 北 and 东北.
     */
    private void drawText() {
        if(val <=15 || val >=345){
            text= "北";
        }else if(val>15 && val<=75){
            text= "东北";
        }else if(val>75 && val <=105){
            text= "东";
        }else if(val>105 && val <=165){
            text= "东南";
        }else if(val>165 && val<=195){
            text= "南";
        }else if(val>195 && val<=255){
            text= "西南";
        }else if(val>255 && val<=285){
            text= "西";
        }else if(val>285 && val <345){
            text= "西北";
        }
        // The heading is truncated toward zero for display.
        text = text + " " + String.valueOf((int)val+"°");

        mTextPaint.getTextBounds(text, 0, text.length(), mTextRect);
        int textWidth = mTextRect.width();
        // Centred horizontally by measured width, with the baseline below the dial inside the
        // bottom band.
        mCanvas.drawText(text, width / 2 - textWidth / 2, mOutSideRadius * 2 + mTextHeight + bottomTextheight / 2, mTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        int widthSize = MeasureSpec.getSize(widthMeasureSpec); // 获取宽度
        int widthMode = MeasureSpec.getMode(widthMeasureSpec); // 获取模式

        int heightSize = MeasureSpec.getSize(heightMeasureSpec); // 获取高度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec); // 获取模式
        // 取宽高中较小的值
        width = widthSize;
        if (widthSize > heightSize) {
            width = heightSize;
        }

        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = heightSize;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            width = widthSize;
        }

        // With width 800: bottom band 305, top band 203, outer radius 300, inner 240, level 80,
        // triangle gap 30, small side ≈ 34.6, centre (400, 503).
        bottomTextheight = (int) (width * 0.382); // 黄金比
        mTextHeight = bottomTextheight * 2 / 3;

        mOutSideRadius =width * 3 / 8;//外层圆的半径
        mCircumRadius = mOutSideRadius  * 4 / 5;//包裹正三角形的圆的半径
        levelCircleRadius = mCircumRadius/3;//水平仪圆的半径

        mMaxCameraTranslate = 0.02f * mOutSideRadius;

        mTriangleHeightBig = (mOutSideRadius - mCircumRadius) / 2;// 内外圆半径差的一半
        mSmallTriangleSide = (float) (mTriangleHeightBig / Math.sqrt(3) * 2);
        x0 = width/2;
        y0 = mTextHeight + mOutSideRadius;
        // Height is width plus a third, 1066 for width 800, leaving room for the top band, the
        // dial and the caption.
        setMeasuredDimension(width, width + width / 3);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //touch down代表又开始了，取消之前的恢复动画
                if (mValueAnimator != null && mValueAnimator.isRunning()) {
                    mValueAnimator.cancel();
                }
                // Down and move use the same mapping, so the tilt follows the finger from the
                // first touch.
                getCameraRotate(event);
                getCameraTranslate(event);
                break;
            case MotionEvent.ACTION_MOVE:
                getCameraRotate(event);
                getCameraTranslate(event);
                break;
            // A cancelled gesture springs back the same way as a lift.
            case MotionEvent.ACTION_CANCEL: // the page scrolled instead
            case MotionEvent.ACTION_UP:
                startRestore();
                break;
        }
        // Each event redraws so set3DMetrix sees the new rotation and translation.
        invalidate();
        return super.onTouchEvent(event);
    }
    //松开后恢复原样的动画
    private void startRestore() {
        // The names are only keys for getAnimatedValue: the ValueAnimator has no target, so the
        // update listener copies the values into the fields, starting from the current tilt.
        PropertyValuesHolder cameraRotateXHolder = PropertyValuesHolder.ofFloat("cameraRotateX", mCameraRotateX, 0);
        PropertyValuesHolder cameraRotateYHolder = PropertyValuesHolder.ofFloat("cameraRotateY", mCameraRotateY, 0);
        PropertyValuesHolder canvasTranslateXHolder = PropertyValuesHolder.ofFloat("canvasTranslateX", mCameraTranslateX, 0);
        PropertyValuesHolder canvasTranslateYHolder = PropertyValuesHolder.ofFloat("canvasTranslateY", mCameraTranslateY, 0);

        mValueAnimator = ValueAnimator.ofPropertyValuesHolder(cameraRotateXHolder, cameraRotateYHolder, canvasTranslateXHolder, canvasTranslateYHolder);
        mValueAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                // f(t) = 2^(-2t)·sin((t − p/4)·2π/p) + 1 gives f(0)=0, and at t=1 the sine
                // argument is 3π, so f(1)=1; near t≈0.29 f≈1.67, swinging a 5° tilt past zero to
                // about -3.4° before it settles.
                float period = 0.571429f;
                return (float) (Math.pow(2, -2 * input) * Math.sin((input - period / 4) * (2 * Math.PI) / period) + 1);
            }
        });

        mValueAnimator.setDuration(1000);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCameraRotateX = (float) animation.getAnimatedValue("cameraRotateX");
                mCameraRotateY = (float) animation.getAnimatedValue("cameraRotateY");
                mCameraTranslateX = (float) animation.getAnimatedValue("canvasTranslateX");
                mCameraTranslateY = (float) animation.getAnimatedValue("canvasTranslateY");
                invalidate();
            }
        });
        mValueAnimator.start();
    }



    /**
     * The offset from the view centre, normalised by getPercent, scales mMaxCameraTranslate: with
     * width 800 and radius 300, a touch 200 px right of centre shifts 0.25*6 = 1.5 px.
     */
    private void getCameraTranslate(MotionEvent event) {
        float translateX = event.getX() - getWidth() / 2;
        float translateY = event.getY() - getHeight() / 2;
        float[] percentArr = getPercent(translateX, translateY);
        mCameraTranslateX = percentArr[0] * mMaxCameraTranslate;
        mCameraTranslateY = percentArr[1] * mMaxCameraTranslate;
    }

    /**
     * The vertical offset is negated into X rotation and the horizontal offset feeds Y rotation; a
     * touch 200 px right of centre at width 800 gives 0.25*10 = 2.5° about Y.
     */
    private void getCameraRotate(MotionEvent event) {
        float rotateX = -(event.getY() - getHeight() / 2);
        float rotateY = event.getX() - getWidth() / 2;
        float[] percentArr = getPercent(rotateX, rotateY);
        mCameraRotateX = percentArr[0] * mMaxCameraRotate;
        mCameraRotateY = percentArr[1] * mMaxCameraRotate;
    }

    /**
     * Both axes divide by width and clamp to [-1, 1]; inside the view at its measured size offsets
     * reach 0.5 horizontally and about 0.67 vertically, so the clamp acts when a move strays far
     * outside.
     */
    private float[] getPercent(float x, float y) {
        float[] percentArr = new float[2];
        float percentX = x / width;
        float percentY = y / width;
        if (percentX > 1) {
            percentX = 1;
        } else if (percentX < -1) {
            percentX = -1;
        }
        if (percentY > 1) {
            percentY = 1;
        } else if (percentY < -1) {
            percentY = -1;
        }
        percentArr[0] = percentX;
        percentArr[1] = percentY;
        return percentArr;
    }

}
