/*
 * Draws a vertical slider: a thin rounded track centred across the view's width, with a filled bar
 * running from the bottom up to a Y position that stands for mProgress out of max. Touch-down and
 * drag turn the finger's Y into a value, pass it to the PosValueInterface listener and redraw.
 * setProgress goes the other way, turning a value into that Y position. currPos and mProgress are
 * kept in step through pos2value and value2pos, which both depend on mHeight. For that reason
 * onMeasure recomputes currPos once the size is known.
 */
package com.qualevio.luxmeter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.minterface.PosValueInterface;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class VerticalProgress extends View {
    private boolean      mBorderEnable;
    private int          mWidth;
    private int          mHeight;
    /**
     * Default progress of 10 out of max 100, until setProgress or a touch replaces it.
     */
    private int          mProgress = 10;
    private int          max       = 100;
    private int          mEndResId = R.color.my_gray;
    private int          mBorderColorResId = R.color.my_gray;
    private int          mBorderWidth;
    private Paint        mPaint;
    private RectF        mRectF;
    private int          mRadius;
    private boolean      mGradientEnable;
    private int          mStartResId = R.color.colorPrimary;
    private int          mProgressBgColorId = R.color.white;
    /**
     * Y in pixels, measured from the top, where the filled bar starts: 0 means full and mHeight
     * means empty.
     */
    private float        currPos;
    private PosValueInterface pvInterface;
    /**
     * Half the track width; the track spans mWidth / 2 ± 2dp.
     */
    int halfBarWidth;

    public VerticalProgress(Context context) {
        super(context);
        init(context, null);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public VerticalProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public void setPvInterface(PosValueInterface pvInterface) {
        this.pvInterface = pvInterface;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Subtracting 1 keeps drawing coordinates 0..mWidth and 0..mHeight inside the measured
        // pixels.
        mWidth = getMeasuredWidth() - 1;
        mHeight = getMeasuredHeight() - 1;
        // Recomputed here because value2pos scales by mHeight, which is 0 until the first measure,
        // so a progress set earlier would otherwise map to Y 0.
        currPos = value2pos(mProgress);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = null;
        halfBarWidth = LuxUiUtil.dp2px(context,2);
        if (attrs != null) {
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
            // TypedArray instances are pooled and must be recycled once read.
            typedArray.recycle();
        }

        mRectF = new RectF();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no radius attribute, half the width is used, and the value is then stored so later
        // draws keep it.
        if (mRadius == 0) {
            mRadius = mWidth / 2;
        }
        if (mBorderEnable) {
            mRectF.set(0, 0, mWidth, mHeight);
            mPaint.setColor(getResources().getColor(mBorderColorResId));
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);

            mPaint.setColor(getResources().getColor(mBorderColorResId));
            mRectF.set(mWidth / 2 - halfBarWidth, 0, mWidth / 2 + halfBarWidth, (mHeight));
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
        }else {
            mPaint.setColor(getResources().getColor(mBorderColorResId));
            mRectF.set(mWidth / 2 - halfBarWidth, 0, mWidth / 2 + halfBarWidth, (mHeight));
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
        }
        // Zero progress draws only the track.
        if (mProgress == 0) {
            return;
        }

        // Fraction filled, used only to set where the gradient ends horizontally.
        float section = (float) mProgress / max;
        mRectF.set(mWidth / 2 - halfBarWidth, currPos, mWidth / 2 + halfBarWidth, (mHeight));
        if (mGradientEnable) {
            // A new gradient is built on each draw because its end point depends on section.
            LinearGradient mLinearGradient = new LinearGradient(0, 0, mWidth * section, mHeight, getResources().getColor(mStartResId), getResources().getColor(mEndResId), Shader.TileMode.CLAMP);
            mPaint.setShader(mLinearGradient);
        } else {
            mPaint.setColor(getResources().getColor(mProgressBgColorId));
        }
        canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
        // Clears the shader so the next draw's track colour is not covered by the gradient.
        mPaint.setShader(null);
    }

    private int pos2value(float currPos) {
        int value = 1;
        // A Y at or below the bottom keeps the value at 1, and a result that rounds down to 0 is
        // raised to 1, so touch never yields 0.
        if (currPos < mHeight) {
            // For example, with mHeight 199, max 100 and currPos 99.5: (99.5 / 199) * 100 = 50.
            value = (int) (((mHeight - currPos) / mHeight) * max);
            if (value <= 0) {
                value = 1;
            }
        }
        return value;
    }

    private float value2pos(float progress) {
        // Inverse of pos2value: progress 50 with max 100 and mHeight 199 gives 199 - 0.5 * 199 =
        // 99.5.
        return mHeight - 1.0f * progress / max * mHeight;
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
            case MotionEvent.ACTION_MOVE:
                currPos = event.getY();
                // Dragging above the view is pinned to the top, which gives the value max.
                if (currPos < 0)
                    currPos = 0;
                mProgress = pos2value(currPos);
                if (pvInterface != null) {
                    pvInterface.setValue(mProgress);
                }
                invalidate();
                break;
        }
        // Returning true claims the gesture, so later MOVE events keep arriving.
        return true;
    }
    public void setProgress(int currentCount) {
        // Values above max are capped, and max maps to currPos 0, the top.
        mProgress = currentCount > max ? max : currentCount;
        currPos = value2pos(mProgress);
        invalidate();
    }
}
