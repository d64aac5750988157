/*
 * Draws a protractor image with a pivot near its bottom edge, a fixed baseline from the pivot to
 * the right edge, and a second line from the pivot to the last touch point. The angle of that
 * touch line from the horizontal is sent to a ProtractorCallback. onMeasure fits the image into
 * the view and places the pivot at the horizontal center of the drawn image, bottomMargin above
 * the bottom. Touches below the pivot are pinned to the pivot's row, so the angle stays between 0
 * and 180 degrees. At construction the image is MarketFragment.LOUPE_MARKET at the selected
 * position, and setBitmap can replace it.
 */
package com.qualevio.luxmeter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.qualevio.luxmeter.fragment.MarketFragment;
import com.qualevio.luxmeter.util.LuxNavigationBarUtil;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class ProtractorView extends View {

    private int width,height;
    private Bitmap mBitmap;
    private Rect src;
    private float circleRadius;
    private int bitDrawWidth;

    private int bitStartX;
    private float bottomMargin; // 底部中心点距离
    private float lineStopX;
    private float lineStopY;
    private int lineStartX;
    private int lineStartY;
    private float paintSize;
    private Context context;
    private Paint mPaint;
    private Rect dest;

    private float touchX,touchY;
    private float degree = 0;
    private ProtractorCallback callback;
    private boolean haveTouch = false;

    public void setCallback(ProtractorCallback callback) {
        this.callback = callback;
    }

    public ProtractorView(Context context) {
        super(context);
        common(context);
    }

    public ProtractorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    public ProtractorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        common(context);
    }

    private void common(Context context) {
        this.context = context;
        bottomMargin = LuxUiUtil.dp2px(context,12);
        paintSize = LuxUiUtil.sp2px(context,1);
        // The pivot dot's radius is twice the stroke width, which is 1 sp converted to pixels.
        circleRadius = paintSize*2;
        mPaint = new Paint();
        mPaint.setColor(0xff7ae46d);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(paintSize);
        setBitmap(BitmapFactory.decodeResource(getResources(), MarketFragment.LOUPE_MARKET[MarketFragment.getSelectPos()]));
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        // src always covers the whole bitmap. dest, where it is drawn, is computed only in
        // onMeasure.
        src = new Rect(0,0,mBitmap.getWidth(),mBitmap.getHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(LuxUiUtil.isBitmapNotNull(mBitmap)){
            canvas.drawBitmap(mBitmap,src,dest,null);
        }
        //画中心点
        canvas.drawCircle(lineStartX+2,lineStartY,circleRadius,mPaint);
        // The baseline ends at the measured width, half a stroke width below the pivot row.
        canvas.drawLine(lineStartX,lineStartY, width,
                (int) (height - bottomMargin-mPaint.getStrokeWidth()/2f),mPaint);


        //画角度
        canvas.drawLine(lineStartX,lineStartY,touchX,touchY,mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                haveTouch = true;
                computeDegree(event.getX(),event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                computeDegree(event.getX(),event.getY());
                break;
        }

        return true;
    }

    private void computeDegree(float x, float y) {

        float currentTouchY ;
        // Clamping keeps detaY at zero or below, so abs(atan2) lies between 0 and pi. With the
        // pivot at (300,900): a touch at (300,600) gives 90 degrees, (100,900) gives 180 degrees,
        // and (500,1000) is pinned to y=900 and gives 0 degrees.
        if(y>lineStartY){
            currentTouchY = lineStartY;
        }else{
            currentTouchY = y;
        }



        touchX = x;touchY = currentTouchY;
        float detaX = touchX - lineStartX;
        float detaY= touchY - lineStartY;

        double radian = Math.abs(Math.atan2(detaY, detaX));
        degree =(float) Math.toDegrees(radian);

        Log.i("xcf","--------degree:"+degree+",touchx:"+touchX+",linestartX:"+lineStartX+",touchy:"+touchY+",lineStartY:"+lineStartY);
        if(callback != null){
            callback.result(degree,radian);
        }

        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width seen by this view is reduced by the navigation bar height that
        // LuxNavigationBarUtil reports.
        width = getMeasuredWidth() - LuxNavigationBarUtil.getNavigationBarHeight(context);
        height = getMeasuredHeight();
        if(mBitmap != null){
            // In a wide view the image fills the height and sits at the left edge. For example, an
            // 800x400 image in 1600x700 gets dest (0,0,1400,700). Otherwise it fills the width and
            // is centered vertically: in 1080x1920 it is 540 high and starts at y=690.
            if(width > height){
                bitDrawWidth = mBitmap.getWidth()*height/mBitmap.getHeight();
                bitStartX = 0;
                dest = new Rect(bitStartX,0,bitDrawWidth,height);
            }else{
                bitDrawWidth = width;
                int tempHeight = mBitmap.getHeight()*width/mBitmap.getWidth();
                int startH = (height - tempHeight)/2;
                dest = new Rect(0,startH, width, startH + tempHeight);
            }
        }

        // The pivot is at the center of the drawn image's width, which is the view's center when
        // the image is width-fitted.
        lineStartX = bitStartX + bitDrawWidth/2;
        lineStartY = (int) (height - bottomMargin);
        // Until the first touch, the touch point sits at the right edge on the pivot row, so the
        // angle line lies along the baseline.
        if(!haveTouch){
            touchX = width ;
            touchY = (int) (height - bottomMargin);
        }


        invalidate();
    }

    public interface ProtractorCallback{
        void result(float degree, double radian);
    }
}
