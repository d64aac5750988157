/*
 * Draws a vertical slider: a thin rounded track down the middle of the view, and a filled bar from
 * the current position to the bottom whose height stands for mProgress out of max. Touches turn
 * the finger's y coordinate into a value through pos2value and report it to the PosValueInterface
 * listener; setProgress goes the other way through value2pos. currPos, the top of the filled bar
 * in pixels, is shared by onDraw, onTouchEvent, setProgress and onMeasure, and is recomputed
 * whenever mHeight or mProgress changes.
 */
package com.qualevio.luxmeter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.minterface.PosValueInterface;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class LuxVerticalProgress extends View {
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private RectF mRectF;
    private int mStartResId = R.color.colorPrimary;
    private int mEndResId = R.color.my_gray;
    /**
     * Starting value; with max 100 the bar first fills a tenth of the height.
     */
    private int mProgress = 10;// 当前进度
    private int max = 100;// 最大值
    private int mRadius; // 圆角大小
    private boolean mGradientEnable, mBorderEnable;// 渐变可用,边框可用
    private int mBorderColorResId = R.color.my_gray, mBorderWidth;// 边框颜色,边框宽度
    private int mProgressBgColorId = R.color.white;

    private PosValueInterface pvInterface;

    public int getMax() {
        return max;
    }

    /**
     * Changing max does not recompute currPos or redraw; the new scale takes effect at the next
     * measure, setProgress call or touch.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setPvInterface(PosValueInterface pvInterface) {
        this.pvInterface = pvInterface;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both are one less than the measured size, and mHeight is the base of every position and
        // value conversion below.
        mWidth = getMeasuredWidth() - 1;
        mHeight = getMeasuredHeight() - 1;
        // Recomputed here because the bar's top depends on mHeight, which is only known after
        // measuring.
        currPos = value2pos(mProgress);
    }

    public LuxVerticalProgress(Context context) {
        super(context);
        init(context, null);
    }

    public LuxVerticalProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Half the width of the track and bar in pixels, 2dp, so both are 4dp wide around the
     * horizontal center.
     */
    int halfBarWidth;

    private void init(Context context, AttributeSet attrs) {
        halfBarWidth = LuxUiUtil.dp2px(context, 2);
        TypedArray typedArray = null;
        if (attrs != null) {
            // Attributes are only read when inflated from XML; the one-argument constructor keeps
            // the field defaults.
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.verticalProgress);
            mRadius = typedArray.getDimensionPixelSize(R.styleable.verticalProgress_radius, 0);
            mBorderEnable = typedArray.getBoolean(R.styleable.verticalProgress_borderEnable, false);
            mGradientEnable = typedArray.getBoolean(R.styleable.verticalProgress_gradientEnable, true);
            mStartResId = typedArray.getResourceId(R.styleable.verticalProgress_startColor, R.color.colorPrimary);
            mProgressBgColorId = typedArray.getResourceId(R.styleable.verticalProgress_solidColor, R.color.white);
            mEndResId = typedArray.getResourceId(R.styleable.verticalProgress_endColor, R.color.my_gray);
            mBorderColorResId = typedArray.getResourceId(R.styleable.verticalProgress_borderColor, R.color.my_gray);
            mBorderWidth = typedArray.getResourceId(R.styleable.verticalProgress_borderWidth, 10);
        }
        if (typedArray != null) {
            // The TypedArray is recycled after reading; it is null when no attributes were given.
            typedArray.recycle();
        }
        mRectF = new RectF();
        mPaint = new Paint();
        mPaint.setAntiAlias(true); // 抗锯齿
    }

    private float currPos;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of 0, the default, is replaced by half the view width on the first draw and
        // kept from then on.
        if (mRadius == 0) {
            mRadius = mWidth / 2;
        }
        // With a border, the whole view area is first filled as a rounded rectangle, then the
        // centered track is drawn over it in the same border color.
        if (mBorderEnable) {// 边框可用
            mRectF.set(0, 0, mWidth, mHeight);
            mPaint.setColor(getResources().getColor(mBorderColorResId));
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);// 绘制边框
            mPaint.setColor(getResources().getColor(mBorderColorResId));
            mRectF.set(mWidth / 2 - halfBarWidth, 0, mWidth / 2 + halfBarWidth, mHeight);// 绘制进度
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);// 绘制进度
        } else {

            mPaint.setColor(getResources().getColor(mBorderColorResId));
            // 缩小范围使其居中
            mRectF.set(mWidth / 2 - halfBarWidth, 0, mWidth / 2 + halfBarWidth, mHeight);// 绘制进度

            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);// 绘制进度
        }

        // At zero only the track is drawn; pos2value never returns 0, so this case comes only from
        // setProgress.
        if (mProgress == 0) {
            return;
        }
        // Fraction filled, used only for the gradient's end x: with mWidth 40 and progress 50 of
        // 100, the gradient runs from (0, 0) to (20, mHeight).
        float offset = (float) mProgress / max;
        // 缩小范围使其居中
        mRectF.set(mWidth / 2 - halfBarWidth, currPos, mWidth / 2 + halfBarWidth, mHeight);// 绘制进度

        if (mGradientEnable) {
            // x0, y0, x1, y1
            LinearGradient mLinearGradient = new LinearGradient(0, 0, mWidth * offset, mHeight,
                    getResources().getColor(mStartResId), getResources().getColor(mEndResId),
                    Shader.TileMode.CLAMP);
            mPaint.setShader(mLinearGradient);
        } else {
            mPaint.setColor(getResources().getColor(mProgressBgColorId));
        }
        canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);// 绘制进度
        // Cleared so that the track's setColor on the next draw is not overridden by this
        // gradient.
        mPaint.setShader(null);
    }

    /**
     * Maps a y coordinate to a value, 0 at the bottom and max at the top, never below 1. With
     * mHeight 200 and max 100, y 50 gives (150 / 200) * 100 = 75, and any y past the bottom gives
     * 1.
     */
    private int pos2value(float pos) {
        if (pos > mHeight) {
            return 1;
        }
        int value = (int) ((mHeight - pos) / mHeight * max);
        if (value <= 0) {
            value = 1;
        }
        return value;
    }

    /**
     * Inverse of pos2value: value 75 with mHeight 200 and max 100 gives 200 - 150 = 50.
     */
    private float value2pos(float value) {
        return mHeight - (value * 1.0f / max * mHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currPos = event.getY();
                mProgress = pos2value(currPos);
                if (pvInterface != null) {
                    pvInterface.setValue(mProgress);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE: //更新坐标信息
                currPos = event.getY();
                // Dragging above the top clamps to y 0, which pos2value turns into max.
                if (currPos < 0) {
                    currPos = 0;
                }
                mProgress = pos2value(currPos);
                if (pvInterface != null) {
                    pvInterface.setValue(mProgress);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Returning true claims the whole gesture, so MOVE events keep arriving after DOWN.
        return true;
    }

    public void setProgress(int progress) {
        // Values above max are capped, and currPos follows so the bar matches on the redraw.
        mProgress = progress > max ? max : progress;
        currPos = value2pos(mProgress);
        invalidate();
    }
}
