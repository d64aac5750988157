/*
 * Draws a compass dial with an optional bubble level, and tilts the whole drawing in 3D while it
 * is touched. onMeasure derives every radius, centre and text offset from one square side and must
 * run before onDraw. onDraw then applies the camera matrix and calls the draw helpers in a fixed
 * order, all sharing the canvas stored in mCanvas. The heading val turns the inner ring and scale,
 * saveVal against val sets the outer offset arc, and zVal and yVal place the level bubble. Touch
 * events set the camera rotation fields, and lifting the finger starts an animation that springs
 * them back to zero.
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
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.util.LuxUiUtil;

/**
 * 具有指南针视图的View
 */
public class LuxCompassView extends View {

    /** 视图的宽度 */
    private int width;

    /** 画笔 */

    private Paint mDeepGrayPaint = new Paint(), mLightGrayPaint, mLongMarkPaint, mTextPaint, mImgPaint, whitePaint, whiteFillPaint, grayPaint, grayboardPaint;
    /**
     * Stroke, fill and text paints are all configured once in the constructor; while drawing, only
     * their text bounds are queried.
     */
    private Paint mNorthPaint, mOthersPaint, mCenterPaint, mSamllDegreePaint, mvalPaint, mAnglePaint, mAnglePaint1;
    /** 文字边界矩形 */
    private Rect mTextRect, mPositionRect, mCenterTextRect, mSencondRect, mThirdRect;
    /** 外部大圆半径 */
    private int mOutSideRadius;
    /** 圆弧半径 */
    private int mCircumRadius;
    /** 底部文字高度 */
    private int bottomTextheight;
    /** 画布对象 */
    private Canvas mCanvas;
    /** 画布文字高度 */
    private int mTextHeight;
    /** 初始的绘制图像为正三角形 */
    private static final float mTriangleSide = 46.18f;
    /** 三角形高 */

    private static final int mTriangleHeight = 40;
    /** 实际绘制三角形高 */
    int mTriangleHeightBig;
    /** 贴近圆的小三角 */
    float mSmallTriangleSide;
    /** 源矩形 */
    private Rect smallSrcRect, bigSrcRect;
    /** 目标矩形 */
    private Rect smallDestRect = new Rect(), bigDestRect = new Rect();
    /** 用于3D旋转的Camera和Matrix */
    private Camera mCamera;
    /**
     * Rebuilt from scratch on every frame in set3DMetrix, so it never accumulates earlier
     * rotations.
     */
    private Matrix mCameraMatrix;
    /** 设置沿X轴，Y轴最大旋转角度 */
    private float mMaxCameraRotate = 10.0f;
    /** 临时存放3D旋转的角度和位移 */
    private float mCameraRotateY, mCameraRotateX;
    /**
     * Touch offsets scaled to at most mMaxCameraTranslate pixels; startRestore animates them back
     * to zero together with the rotations.
     */
    private float mCameraTranslateY, mCameraTranslateX;
    /** 设置最大位移 */
    private float mMaxCameraTranslate;
    /** 回弹过程动画 */
    private ValueAnimator mValueAnimator;
    /** 绘制矩形 */
    RectF rectf = new RectF();
    /**
     * Shared by every arc and half disc that is drawn, which is why each drawing step sets its
     * bounds again right before use.
     */
    RectF arcRectf = new RectF();
    /** 是否显示水平仪 */
    private boolean isShowLevel = true;
    /** 水平水平轴 */
    private int zVal = 0;
    /** 水平垂直轴 */
    private int yVal = 0;
    /** 水平圆X，y坐标轴 */
    private int x0, y0;
    /** 水平仪半径 */
    private int levelCircleRadius;
    /** 绕Z轴旋转的值 */
    private float val = 0 ;
    /**
     * Reference heading compared with val in drawCompassOutSide; the value 0 means no reference,
     * so no offset arc or label is drawn.
     */
    private float saveVal = 0;
    /** 圆弧偏移的值 */
    private float valCompare;
    /** 要显示的文本当前方位 */
    private String text = "北";

    public boolean isShowLevel() {
        return isShowLevel;
    }

    /**
     * Takes effect on the next onDraw; no redraw is requested here.
     */
    public void setShowLevel(boolean showLevel) {
        isShowLevel = showLevel;
    }

    public int getzVal() {
        return zVal;
    }

    /**
     * The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2; drawCircle treats zero
     * on both axes as level and draws no bubble.
     */
    public void setzVal(float zVal) {
        this.zVal = (int) zVal;
    }

    public int getyVal() {
        return yVal;
    }

    public void setyVal(float yVal) {
        this.yVal = (int) yVal;
    }

    public float getVal() {
        return val;
    }

    /**
     * Heading in degrees. drawText maps it to one of eight direction names, and the arc code in
     * drawCompassCircum handles values up to 180 and above 180 in separate branches.
     */
    public void setVal(float val) {
        this.val = val;
    }

    public float getSaveVal() {
        return saveVal;
    }

    public void setSaveVal(float saveVal) {
        this.saveVal = saveVal;
    }

    public LuxCompassView(Context context) {
        this(context, null);
    }

    public LuxCompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Nothing here depends on the view size; all dimensions are filled in later by onMeasure.
     */
    public LuxCompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mDeepGrayPaint.setStyle(Style.STROKE);
        mDeepGrayPaint.setAntiAlias(true);
        mDeepGrayPaint.setStrokeWidth(3);
        mDeepGrayPaint.setColor(context.getResources().getColor(R.color.deepGray));

        mLightGrayPaint = new Paint();
        mLightGrayPaint.setAntiAlias(true);
        mLightGrayPaint.setStrokeWidth(4);
        mLightGrayPaint.setStyle(Style.STROKE);
        mLightGrayPaint.setColor(context.getResources().getColor(R.color.color_333));

        mLongMarkPaint = new Paint();
        mLongMarkPaint.setStyle(Style.FILL);
        mLongMarkPaint.setAntiAlias(true);
        mLongMarkPaint.setStrokeWidth(3);
        mLongMarkPaint.setColor(context.getResources().getColor(R.color.color_333));

        mTextPaint = new Paint();
        mTextPaint.setStyle(Style.STROKE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(LuxUiUtil.sp2px(context, 26));
        mTextPaint.setColor(context.getResources().getColor(R.color.color_333));

        mImgPaint = new Paint();

        whitePaint = new Paint();
        whitePaint.setStyle(Style.STROKE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(3);
        whitePaint.setColor(context.getResources().getColor(R.color.color_333));

        whiteFillPaint = new Paint();
        whiteFillPaint.setStyle(Style.FILL);
        whiteFillPaint.setAntiAlias(true);
        whiteFillPaint.setColor(0xff018DCA);

        grayPaint = new Paint();
        grayPaint.setStyle(Style.FILL);
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(0xff80CBF6);

        grayboardPaint = new Paint();
        grayboardPaint.setStyle(Style.STROKE);
        grayboardPaint.setAntiAlias(true);
        grayboardPaint.setStrokeWidth(3);
        grayboardPaint.setColor(context.getResources().getColor(R.color.color_333));

        mTextRect = new Rect();
        mNorthPaint = new Paint();
        mNorthPaint.setStyle(Style.STROKE);
        mNorthPaint.setAntiAlias(true);
        mNorthPaint.setTextSize(LuxUiUtil.sp2px(context, 16));
        mNorthPaint.setColor(0xffC10000);

        mOthersPaint = new Paint();
        mOthersPaint.setStyle(Style.STROKE);
        mOthersPaint.setAntiAlias(true);
        mOthersPaint.setTextSize(LuxUiUtil.sp2px(context, 16));
        mOthersPaint.setColor(context.getResources().getColor(R.color.text_color1));

        mPositionRect = new Rect();
        mCenterTextRect = new Rect();
        mCenterPaint = new Paint();
        mCenterPaint.setStyle(Style.STROKE);
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setTextSize(LuxUiUtil.sp2px(context, 12));
        mCenterPaint.setColor(context.getResources().getColor(R.color.color_333));

        mSamllDegreePaint = new Paint();
        mSamllDegreePaint.setStyle(Style.STROKE);
        mSamllDegreePaint.setAntiAlias(true);
        mSamllDegreePaint.setTextSize(LuxUiUtil.sp2px(context, 12));
        mSamllDegreePaint.setColor(context.getResources().getColor(R.color.lightGray));

        mvalPaint = new Paint();
        mvalPaint.setStyle(Style.STROKE);
        mvalPaint.setAntiAlias(true);
        mvalPaint.setTextSize(LuxUiUtil.sp2px(context, 14));
        mvalPaint.setColor(context.getResources().getColor(R.color.color_333));
        mSencondRect = new Rect();
        mThirdRect = new Rect();

        mAnglePaint = new Paint();
        mAnglePaint.setStyle(Style.STROKE);
        mAnglePaint.setAntiAlias(true);
        mAnglePaint.setStrokeWidth(5);
        mAnglePaint.setColor(0xffC10000);

        mAnglePaint1 = new Paint();
        mAnglePaint1.setStyle(Style.STROKE);
        mAnglePaint1.setAntiAlias(true);
        mAnglePaint1.setStrokeWidth(5);
        mAnglePaint1.setColor(0xff018DCA);

        // The source rectangles below cover each whole bitmap, so drawBitmap scales each image to
        // fit its destination rectangle.
        smallTriangle = BitmapFactory.decodeResource(context.getResources(), R.drawable.triangle_small);
        bigTriangle = BitmapFactory.decodeResource(context.getResources(), R.drawable.triangle_big);

        smallSrcRect = new Rect(0, 0, smallTriangle.getWidth(), smallTriangle.getHeight());
        bigSrcRect = new Rect(0, 0, bigTriangle.getWidth(), bigTriangle.getHeight());

        /** 实例化用于3D的Camera和Matrix */
        mCameraMatrix = new Matrix();
        mCamera = new Camera();

    }

    /**
     * Decoded in the constructor and drawn every frame: the big one above the outer ring, the
     * small one just above the inner ring.
     */
    private Bitmap smallTriangle, bigTriangle;

    /**
     * The camera matrix is concatenated first so that every later drawing step is tilted. The
     * level is drawn last so it sits on top of the scale.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The helpers draw only through this field, so they are valid only while onDraw is
        // running.
        mCanvas = canvas;
        set3DMetrix();
        /** 绘制圆环以及内部的内容 */
        drawText();
        drawCompassOutSide();
        drawCompassCircum();
        drawCompassDegreeScale();
        //绘制水平仪
        if (isShowLevel) {
            drawCircle();
        }
    }

    /**
     * 绘制圆形
     */
    private void drawCircle() {
        // This save lets the restore below undo the bubble rotation once the level is drawn.
        mCanvas.save();

        mCanvas.drawCircle(x0, y0, levelCircleRadius, whitePaint);

        // A reading of exactly zero on both axes counts as level, and only the outline is drawn.
        if (!(zVal == 0 && yVal == 0)) {
            float valY = y0 - levelCircleRadius;
            float valX = x0 - levelCircleRadius;
            float offsetX = zVal;
            float offsetY = yVal;
            if (offsetX != 0) {
                float tilt = offsetX;
                // Offsets move toward the rim as the tilt shrinks. With radius 80 and zVal 30, offsetX =
                // 80 × (1 - 30/180) ≈ 66.7; with zVal -30 the same distance falls on the other
                // side.
                offsetX = (tilt / Math.abs(tilt)) * levelCircleRadius * (1 - Math.abs(tilt) * 1.0f / 180);
                valX = x0 + offsetX;
            }
            if (offsetY != 0) {
                float tilt = offsetY;
                offsetY = (tilt / Math.abs(tilt)) * levelCircleRadius * (1 - Math.abs(tilt) * 1.0f / 180);
                valY = y0 + offsetY;
            }
            float halfHeight;
            // The larger of the two tilts picks the distance, which becomes halfHeight, the half height of
            // the ellipse. At 30° with radius 80, halfHeight is about 66.7; at 90° it drops to 40.
            if (Math.abs(zVal) > Math.abs(yVal)) {
                halfHeight = x0 - valX;
            } else {
                halfHeight = y0 - valY;
            }
            halfHeight = Math.abs(halfHeight);
            // The ellipse keeps the full circle width and only its height shrinks, so it reads as
            // a disc seen at an angle.
            rectf.set(x0 - levelCircleRadius, y0 - halfHeight, x0 + levelCircleRadius, y0 + halfHeight);

            // angleV is the direction the flat side of the half disc is turned to. With zVal 30
            // and yVal -30, atan(1) gives 45. With zVal 30 and yVal 30, atan(-1) gives -45, and
            // the yVal > 0 branch adds 180 to get 135.
            float angleV = 0.0f;
            if (yVal == 0) {
                if (zVal > 0) {
                    angleV = 90;
                } else {
                    angleV = -90;
                }
            } else if (zVal == 0) {
                if (yVal < 0) {
                    angleV = 0;
                } else {
                    angleV = 180;
                }
            } else {
                angleV = (float)Math.atan(-zVal * 1.0f / yVal);
                angleV = (float) Math.toDegrees(angleV);
                if (yVal > 0) {
                    if (zVal > 0) {
                        angleV = 180 + angleV;
                    } else {
                        angleV = -180 + angleV;
                    }
                }
            }

            // Rotating the canvas instead of the shapes lets the half disc and ellipse be drawn in
            // fixed, axis-aligned positions.
            mCanvas.rotate(angleV, x0, y0);

            // Inset by 2 pixels so the filled half disc stays inside the outline stroke.
            arcRectf.set(x0 - levelCircleRadius + 2, y0 - levelCircleRadius + 2, x0 + levelCircleRadius - 2, y0 + levelCircleRadius - 2);
            mCanvas.drawArc(arcRectf, 0, 180, true, whiteFillPaint);
            mCanvas.drawOval(rectf, grayPaint);
            mCanvas.drawOval(rectf, grayboardPaint);
            // Drawn while the rotation is still in effect, so the degree label turns together with
            // the bubble.
            drawCenterText(Math.max(Math.abs(zVal), Math.abs(yVal)));
        }
        mCanvas.restore();
    }

    /**
     * 设置3D转换Matrix
     */
    private void set3DMetrix() {
        /** 将角度赋值给Camera，实现沿x，y轴旋转3D变换 */
        mCameraMatrix.reset();
        // Camera rotations apply around the origin; save and restore keep the camera itself free
        // of state between frames.
        mCamera.save();
        mCamera.rotateX(mCameraRotateX);
        mCamera.rotateY(mCameraRotateY);
        mCamera.getMatrix(mCameraMatrix);
        mCamera.restore();

        /** 设置Matrix对称中心 */
        mCameraMatrix.preTranslate(-getWidth() / 2, -getHeight() / 2);
        // Translating before and after moves the pivot of the rotation to the view centre, e.g.
        // (400, 533) for a view 800 by 1066; the finger's shift is added on the way back.
        mCameraMatrix.postTranslate(getWidth() / 2 + mCameraTranslateX, getHeight() / 2 + mCameraTranslateY);

        /** Matrix作用于画布中 */
        mCanvas.concat(mCameraMatrix);
    }

    /**
     * 绘制水平仪的中间文字，显示倾斜的度数
     * @param angle 倾斜角度
     */
    private void drawCenterText(int angle) {
        // mTextHeight + mOutSideRadius is the level centre y0; the baseline sits a fifth of the
        // text height below it, so the label is roughly centred there.
        String deg = "" + angle + "°";
        mCenterPaint.getTextBounds(deg, 0, deg.length(), mCenterTextRect);
        int angleTextWidth = mCenterTextRect.width();
        int angleTextHeight = mCenterTextRect.height();
        mCanvas.drawText(deg, width / 2 - angleTextWidth / 2, mTextHeight + mOutSideRadius + angleTextHeight / 5, mCenterPaint);
    }

    /**
     * 绘制指南针刻度
     */
    private void drawCompassDegreeScale() {
        // Sizes for one cardinal label, a two-digit label and a three-digit label are measured
        // once per frame and reused in the loop to centre each label horizontally.
        mCanvas.save();
        mNorthPaint.getTextBounds("北", 0, 1, mPositionRect);
        int textWidth = mPositionRect.width();
        int textHeight = mPositionRect.height();
        mSamllDegreePaint.getTextBounds("30", 0, 2, mSencondRect);
        int textWidth2 = mSencondRect.width();
        int textHeight2 = mSencondRect.height();
        mSamllDegreePaint.getTextBounds("300", 0, 3, mThirdRect);
        int textWidth3 = mThirdRect.width();
        int textHeight3 = mThirdRect.height();
        // Turning the scale by -val brings the mark for the current heading under the fixed top of
        // the dial.
        mCanvas.rotate(-val, width / 2, mOutSideRadius + mTextHeight);
        // 180 steps of 2 degrees cover the full circle, so step i stands for the bearing 2i: step
        // 15 is 30°, and step 45 is east at 90°.
        for (int i = 0; i < 180; i = i + 1) {
            // Every fifth step, that is every 10°, gets a short tick running from 10 to 30 pixels
            // inside the top edge of the inner ring.
            if (i % 5 == 0) {
                mCanvas.drawLine(getWidth() / 2, mTextHeight + mOutSideRadius - mCircumRadius + 10,
                        getWidth() / 2, mTextHeight + mOutSideRadius - mCircumRadius + 30, mDeepGrayPaint);
            }
            // The four cardinal steps get a longer mark reaching 35 pixels.
            if (i == 0 || i == 45 || i == 90 || i == 135) {
                mCanvas.drawLine(getWidth() / 2, mTextHeight + mOutSideRadius - mCircumRadius + 10,
                        getWidth() / 2, mTextHeight + mOutSideRadius - mCircumRadius + 35, mLongMarkPaint);
            }
            // Labels sit 40 pixels below the ring top plus their own height. All four cardinal
            // names use the width measured for the first one.
            if (i == 0) {
                mCanvas.drawText("北", width / 2 - textWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + textHeight, mNorthPaint);
            } else if (i == 45) {
                mCanvas.drawText("东", width / 2 - textWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + textHeight, mOthersPaint);
            } else if (i == 90) {
                mCanvas.drawText("南", width / 2 - textWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + textHeight, mOthersPaint);
            } else if (i == 135) {
                mCanvas.drawText("西", width / 2 - textWidth / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + textHeight, mOthersPaint);
            } else if (i == 15) {
                mCanvas.drawText("30", width / 2 - textWidth2 / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + textHeight2, mSamllDegreePaint);
            } else if (i == 30) {
                mCanvas.drawText("60", width / 2 - textWidth2 / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + textHeight2, mSamllDegreePaint);
            } else if (i == 60) {
                mCanvas.drawText("120", width / 2 - textWidth3 / 2, mTextHeight + mOutSideRadius - mCircumRadius  + 40 + textHeight3, mSamllDegreePaint);
            } else if (i == 75) {
                mCanvas.drawText("150", width / 2 - textWidth3 / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + textHeight3, mSamllDegreePaint);
            } else if (i == 105) {
                mCanvas.drawText("210", width / 2 - textWidth3 / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + textHeight3, mSamllDegreePaint);
            } else if (i == 120) {
                mCanvas.drawText("240", width / 2 - textWidth3 / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + textHeight3, mSamllDegreePaint);
            } else if (i == 150) {
                mCanvas.drawText("300", width / 2 - textWidth3 / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + textHeight3, mSamllDegreePaint);
            } else if (i == 165) {
                mCanvas.drawText("330", width / 2 - textWidth3 / 2, mTextHeight + mOutSideRadius - mCircumRadius + 40 + textHeight3, mSamllDegreePaint);
            }
            // Rotating after each step around the dial centre places the next tick. restore then
            // drops the accumulated 360° of turns.
            mCanvas.rotate(2, width / 2, mOutSideRadius + mTextHeight);
        }
        mCanvas.restore();
    }

    /**
     * 绘制指南针的圆周
     */
    private void drawCompassCircum() {
        mCanvas.save();
        mCanvas.rotate(-val, width / 2, mOutSideRadius + mTextHeight);
        // With a side of 800, mTextHeight 203 and mTriangleHeightBig 30, the destination spans y
        // 233 to 263. 263 is exactly the top of the inner ring (203 + 300 - 240), so the small
        // triangle rests on it.
        smallDestRect.set((int)(width / 2 - mSmallTriangleSide / 2), mTriangleHeightBig + mTextHeight, (int)(width / 2 + mSmallTriangleSide / 2), mTextHeight + mTriangleHeightBig * 2);
        mCanvas.drawBitmap(smallTriangle, smallSrcRect, smallDestRect, mImgPaint);
        arcRectf.set(width / 2 - mCircumRadius, mTextHeight + mOutSideRadius - mCircumRadius, width / 2 + mCircumRadius, mTextHeight + mOutSideRadius + mCircumRadius);
        // Starting at -85 and sweeping 350 leaves a 10° gap centred on the top of the ring.
        mCanvas.drawArc(arcRectf, -85, 350, false, mLightGrayPaint);

        // Because the canvas is turned by -val, an arc that starts at -85 and sweeps val ends at
        // -85 on screen. It links the fixed gap to the turned triangle; for val 40 it runs on
        // screen from -125 to -85.
        if (val <= 180) {
            valCompare = val;
            arcRectf.set(width / 2 - mCircumRadius, mTextHeight + mOutSideRadius - mCircumRadius, width / 2 + mCircumRadius, mTextHeight + mOutSideRadius + mCircumRadius);
            mCanvas.drawArc(arcRectf, -85, valCompare, false, mAnglePaint);
        } else {
            // For headings past 180 the shorter arc runs the other way: val 300 gives valCompare
            // 60, drawn from -95 backwards by 60.
            valCompare = 360 - val;
            arcRectf.set(width / 2 - mCircumRadius, mTextHeight + mOutSideRadius - mCircumRadius, width / 2 + mCircumRadius, mTextHeight + mOutSideRadius + mCircumRadius);
            mCanvas.drawArc(arcRectf, -85 - 10, -valCompare, false, mAnglePaint);
        }
        mCanvas.restore();
    }

    /**
     * 绘制指南针的外边框
     */
    private void drawCompassOutSide() {
        // deltaVal stays 0 when no reference heading is set, which skips the offset arc entirely.
        float deltaVal = 0;
        mCanvas.save();
        if (saveVal != 0) {
            deltaVal = saveVal - val;
        }
        // The bitmap's bottom edge lies on mTextHeight, the top of the outer ring, so the big
        // triangle sits directly above the ring.
        bigDestRect.set((int)(width / 2 - mTriangleSide / 2), mTextHeight - mTriangleHeight, (int)(width / 2 + mTriangleSide / 2), mTextHeight);
        mCanvas.drawBitmap(bigTriangle, bigSrcRect, bigDestRect, mImgPaint);
        arcRectf.set(width / 2 - mOutSideRadius, mTextHeight, width / 2 + mOutSideRadius, mTextHeight + mOutSideRadius * 2);
        // Starting at -80 and sweeping 340 leaves a 20° gap around the top, below the big
        // triangle.
        mCanvas.drawArc(arcRectf, -80, 340, false, mLightGrayPaint);
        // A negative difference is wrapped into 0 to 360; for example, saveVal 10 and val 50 give
        // -40, which becomes 320.
        if(deltaVal < 0) deltaVal = 360 - Math.abs(deltaVal);
        if (deltaVal != 0) {
            // Up to 180, the arc grows clockwise from the right edge of the gap, and the label is
            // drawn right of the triangle. saveVal 50 and val 10 give a 40° arc and the label 40°.
            if (deltaVal <= 180) {
                arcRectf.set(width / 2 - mOutSideRadius, mTextHeight, width / 2 + mOutSideRadius, mTextHeight + mOutSideRadius * 2);
                mCanvas.drawArc(arcRectf, -80, deltaVal, false, mAnglePaint1);
                mCanvas.drawText((int)deltaVal + "°", width / 2 + mTriangleSide / 2, mTextHeight, mvalPaint);
            } else {
                // Above 180, the arc grows counter-clockwise from -100 by 360 - deltaVal, so 320
                // draws 40° on the left side with the label 40°.
                arcRectf.set(width / 2 - mOutSideRadius, mTextHeight, width / 2 + mOutSideRadius, mTextHeight + mOutSideRadius * 2);
                mCanvas.drawArc(arcRectf, -100, -(360 - deltaVal), false, mAnglePaint1);
                // deltaVal is above 180 here, so its text has at least three characters; the width
                // of those three shifts the label left of the triangle.
                mvalPaint.getTextBounds((int) deltaVal + "°", 0, 3, mThirdRect);
                int valWidth = mThirdRect.width();
                mCanvas.drawText("" + (int) (360 - deltaVal) + "°", width / 2 - mTriangleSide / 2 - valWidth, mTextHeight, mvalPaint);
            }
        }
        mCanvas.restore();
    }

    /**
     * 绘制指南针底部文字
     */
    private void drawText() {
        // Each cardinal name covers 30° and each intercardinal name 60°. For example, val 100
        // falls in 75 to 105 and reads 东 100°, and val 350 wraps into 北.
        if (val <= 15 || val >= 345) {
            text = "北";
        } else if (val > 15 && val <= 75) {
            text = "东北";
        } else if (val > 75 && val <= 105) {
            text = "东";
        } else if (val > 105 && val <= 165) {
            text = "东南";
        } else if (val > 165 && val <= 195) {
            text = "南";
        } else if (val > 195 && val <= 255) {
            text = "西南";
        } else if (val > 255 && val <= 285) {
            text = "西";
        } else if (val > 285 && val < 345) {
            text = "西北";
        }
        // The heading is truncated to whole degrees for display.
        text += (" " + String.valueOf((int)val + "°"));
        mTextPaint.getTextBounds(text, 0, text.length(), mTextRect);
        int textWidth = mTextRect.width();
        // The baseline lies half of bottomTextheight below the bottom of the outer ring: 600 + 203
        // + 152 = 955 for a side of 800, inside the measured height of 1066.
        mCanvas.drawText(text, width / 2 - textWidth / 2, mOutSideRadius * 2 + mTextHeight + bottomTextheight / 2, mTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);

        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // The smaller size is used, but a dimension left UNSPECIFIED is ignored and the other one
        // taken, since an unspecified size carries no limit.
        width = Math.min(specSizeWidth, specSizeHeight);
        if (specModeWidth == MeasureSpec.UNSPECIFIED) {
            width = specSizeHeight;
        } else if (specModeHeight == MeasureSpec.UNSPECIFIED) {
            width = specSizeWidth;
        }
        // All geometry follows from width. For 800: bottomTextheight 305, mTextHeight 203, outer
        // radius 300, inner radius 240, level radius 80, mTriangleHeightBig 30, and a small
        // triangle side of about 34.6.
        bottomTextheight = (int) (width * 0.382);
        mTextHeight = bottomTextheight * 2 / 3;
        mOutSideRadius = width * 3 / 8;
        mCircumRadius = 4 * mOutSideRadius / 5;
        levelCircleRadius = mCircumRadius / 3;
        mMaxCameraTranslate = mOutSideRadius * 0.02f;
        mTriangleHeightBig = (int)((mOutSideRadius - mCircumRadius) / 2);
        // Side of an equilateral triangle from its height, h × 2/√3.
        mSmallTriangleSide = (float)(mTriangleHeightBig / Math.sqrt(3) * 2);
        // The dial centre sits mTextHeight below the top, leaving room for the big triangle and
        // the offset label.
        x0 = width / 2;
        y0 = mTextHeight + mOutSideRadius;
        // Height is the side plus a third of it, 800 by 1066 in the example.
        setMeasuredDimension(width, width / 3 + width);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move both recompute the tilt from the finger position; up hands the current
        // values to the restore animation.
        switch (event.getAction()) {
            // Cancelling a running spring-back first stops its update listener from overwriting
            // the fresh touch values.
            case MotionEvent.ACTION_DOWN:
                /** 如果正在执行回弹动画，则结束 */
                if (mValueAnimator != null && mValueAnimator.isRunning())
                    mValueAnimator.cancel();
                /** 获取相应角度和位移 */
                getCameraRotate(event);
                getCameraTranslate(event);
                break;
            case MotionEvent.ACTION_MOVE:

                /** 获取相应角度和位移 */
                getCameraRotate(event);
                getCameraTranslate(event);
                break;
            case MotionEvent.ACTION_CANCEL: // the page scrolled instead
            case MotionEvent.ACTION_UP:
                /** 执行松手后Camera从触摸恢复的动画，把原来的旋转和位移值传进去 */
                startRestore();
                break;
        }
        invalidate();
        // The result of View's own handling is returned unchanged.
        return super.onTouchEvent(event);
    }

    /** 松手后开启回弹动画 */
    private void startRestore() {
        // The names are only keys for getAnimatedValue, since the animator has no target object.
        // Each value runs from its value at release to 0.
        mValueAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("cameraRotateX", mCameraRotateX, 0),
                PropertyValuesHolder.ofFloat("cameraRotateY", mCameraRotateY, 0),
                PropertyValuesHolder.ofFloat("canvasTranslateX", mCameraTranslateX, 0),
                PropertyValuesHolder.ofFloat("canvasTranslateY", mCameraTranslateY, 0));
        mValueAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                // A damped sine. At input 0, sin(-π/2) gives -1, so the result is 0; at input 1
                // the sine is sin(3π) = 0, so it ends at 1. In between it overshoots with a period
                // of about 0.57, shrinking by 2^(-2t), so the tilt swings past zero before
                // settling.
                return (float) (Math.pow(2, -2 * input) * Math.sin((input - 0.14285725f) * 2 * Math.PI / 0.571429f) + 1);
            }
        });
        // One second from release to rest.
        mValueAnimator.setDuration(1000);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fields are updated and the view is drawn again with the new angles.
                mCameraRotateX = (float) animation.getAnimatedValue("cameraRotateX");
                mCameraRotateY = (float) animation.getAnimatedValue("cameraRotateY");
                mCameraTranslateX = (float) animation.getAnimatedValue("canvasTranslateX");
                mCameraTranslateY = (float) animation.getAnimatedValue("canvasTranslateY");
                invalidate();
            }
        });
        mValueAnimator.start();
    }

    /** 获取手指触摸点的位移 */
    private void getCameraTranslate(MotionEvent event) {
        // Offset of the finger from the view centre, in pixels.
        float x = event.getX() - getWidth() / 2;
        float y = event.getY() - getHeight() / 2;
        float[] percentArr = getPercent(x, y);
        // With width 800, the largest shift is 2% of the 300 radius, which is 6 pixels.
        mCameraTranslateX = percentArr[0] * mMaxCameraTranslate;
        mCameraTranslateY = percentArr[1] * mMaxCameraTranslate;
    }

    /** 获取手指触摸点的角度 */
    private void getCameraRotate(MotionEvent event) {
        // Rotation about X follows the vertical offset with its sign flipped, and rotation about Y
        // follows the horizontal offset. A touch 200 pixels above the centre on width 800 gives
        // 200/800 = 0.25 and a 2.5° X rotation.
        float x = -(event.getY() - getHeight() / 2);
        float y = event.getX() - getWidth() / 2;
        float[] percentArr = getPercent(x, y);
        mCameraRotateX = percentArr[0] * mMaxCameraRotate;
        mCameraRotateY = percentArr[1] * mMaxCameraRotate;
    }

    /** 根据触摸的位置，计算角度旋转和位移的百分比, 范围[-1, 1] */
    private float[] getPercent(float x, float y) {
        // Both offsets are divided by the full width, not half. Inside the view, horizontal values
        // stay within about ±0.5 and vertical ones within about ±0.67, so the clamp to ±1 only
        // matters for points beyond that, such as a move dragged outside the view.
        float[] percents = new float[2];
        float percentX = x / width;
        float percentY = y / width;
        if (percentX > 1f) {
            percentX = 1f;
        } else if (percentX < -1f) {
            percentX = -1f;
        }
        if (percentY > 1f) {
            percentY = 1f;
        } else if (percentY < -1f) {
            percentY = -1f;
        }
        percents[0] = percentX;
        percents[1] = percentY;
        return percents;
    }
}
