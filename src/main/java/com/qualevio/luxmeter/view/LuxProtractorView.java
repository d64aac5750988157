/*
 * Draws a protractor image with a fixed base line that runs from a pivot at the middle of the
 * image's bottom to the right edge, plus an arm from the pivot to the latest touch. Each down or
 * move event recomputes the angle between the arm and the base line and passes it to a
 * ProtractorCallback. onMeasure sizes the image and sets the pivot. Before the first touch, it
 * lays the arm along the base line so the starting angle is 0.
 */
package com.qualevio.luxmeter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.qualevio.luxmeter.fragment.LuxMarketFragment;
import com.qualevio.luxmeter.util.LuxNavigationBarUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class LuxProtractorView extends View {

    private Bitmap mBitmap;
    private Rect src, dest;
    private int bitDrawWidth;
    private int bitStartX;
    private Paint mPaint;
    private int lineStartX;
    private int lineStartY;
    private float lineStopX;
    private float lineStopY;
    private float paintSize;
    private float circleRadius;
    private float touchX, touchY;
    private float degree = 0f;
    private float bottomMargin;
    private int width,height;
    private boolean haveTouch=false;

    private ProtractorCallback callback;
    private Context context;
    public LuxProtractorView(Context context) {
        super(context);
        common(context);
    }

    public LuxProtractorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    public LuxProtractorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        common(context);
    }

    private void common(Context context) {
        this.context=context;

        // The pivot sits 12dp above the bottom, the stroke is 1sp wide and the pivot dot's radius
        // is twice the stroke.
        bottomMargin = LuxUiUtil.dp2px(context, 12);
        paintSize = LuxUiUtil.sp2px(context, 1);
        circleRadius = paintSize * 2;
        mPaint = new Paint();
        mPaint.setColor(0xFF7AE46D);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(paintSize);


        // The image is the entry of the LuxMarketFragment resource array at its selected position.
        setBitmap(BitmapFactory.decodeResource(getResources(), LuxMarketFragment.LOUPE_MARKET[LuxMarketFragment.getSelectPos()]));

    }

    public void setCallback(ProtractorCallback callback) {
        this.callback = callback;
    }

    public void setBitmap(Bitmap bitmap){
        this.mBitmap=bitmap;
        // The source covers the whole bitmap, while the destination rectangle is set only in
        // onMeasure.
        src=new Rect(0,0,mBitmap.getWidth(),mBitmap.getHeight());
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (LuxUiUtil.isBitmapNotNull(mBitmap)) {
            canvas.drawBitmap(mBitmap,src,dest,null);
        }
        canvas.drawCircle(lineStartX+2, lineStartY, circleRadius, mPaint);
        // The base line ends at the measured width, half a stroke above the pivot's height.
        canvas.drawLine(lineStartX, lineStartY, width, (int) (height - bottomMargin - mPaint.getStrokeWidth() / 2), mPaint);

        canvas.drawLine(lineStartX, lineStartY, touchX, touchY, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                haveTouch=true;
                computeDegree(event.getX(),event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                computeDegree(event.getX(),event.getY());
                break;
        }

        return true;
    }

    private void computeDegree(float x,float y) {
        // the touch point is kept at or above the base line
        float currentTouchY=y>lineStartY?lineStartY:y;

        touchX = x;
        touchY = currentTouchY;


        float distanceX = touchX - lineStartX;
        float distanceY = touchY - lineStartY;

        // Screen y grows downward and distanceY is never above 0, so atan2 falls between -π and 0
        // and its absolute value between 0 and π. Example: pivot (500,1000) and touch (400,900)
        // give atan2(-100,-100) = -3π/4, reported as 135 degrees. A touch straight right gives 0
        // and straight left gives 180.
        double radian = Math.atan2(distanceY, distanceX);

        radian = Math.abs(radian);
        degree = (float) Math.toDegrees(radian);

        Log.i("xcf", "--------degree:" + degree + ",touchx:" + touchX + ",linestartX:" + lineStartX+",touchy:" + touchY + ",lineStartY:" + lineStartY);

        if (callback != null) {
            callback.result(degree,radian);
        }


        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The navigation bar height is taken off the width, so the base line and the resting arm
        // stop short of the view's right edge.
        width=getMeasuredWidth()-LuxNavigationBarUtil.getNavigationBarHeight(context);
        height=getMeasuredHeight();


        if(mBitmap!=null){
            // In a landscape area the image fills the height and is left-aligned, so a 1000x500
            // bitmap in an 800 pixel tall view is drawn 1600 wide. Otherwise it fills the width
            // and is centered vertically. Integer division truncates both sizes.
            if (width > height) {
                bitStartX = 0;
                bitDrawWidth = mBitmap.getWidth() * height / mBitmap.getHeight();
                dest=new Rect(bitStartX,0,bitDrawWidth,height);
            } else {

                bitDrawWidth = width;
                int bitDrawheight = mBitmap.getHeight() * width / mBitmap.getWidth();
                int top=(height-bitDrawheight)/2;
                dest=new Rect(0,top,width,top+bitDrawheight);
            }
        }

        // bitStartX stays 0 in both branches, so the pivot is at half the drawn image width.
        lineStartX = bitStartX + bitDrawWidth / 2;
        lineStartY = (int) (height - bottomMargin);

        // Until the first touch, the arm rests on the base line at the right edge. After a touch,
        // a remeasure keeps the user's arm.
        if(!haveTouch){
            touchX = width;
            touchY = (int) (height - bottomMargin);
        }


        invalidate();
    }

    /**
     * Called on every down and move event with the angle in degrees from 0 to 180 and the same
     * angle in radians from 0 to π.
     */
    public interface ProtractorCallback {
        void result(float degree, double radian);
    }


}
