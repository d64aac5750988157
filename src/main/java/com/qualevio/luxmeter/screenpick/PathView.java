/*
 * Draws a circular lens. The given bitmap is scaled by factor, clipped to a circle of radius
 * RADIUS minus MARGIN, and covered by a frame image. The frame resource is picked by
 * MarketFragment's selected position, with a fallback drawable if that lookup throws. setBitmap
 * stores the content with a touch point that chooses the offset of the scaled bitmap, then
 * redraws. Nothing is drawn until a bitmap is set.
 */
package com.qualevio.luxmeter.screenpick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.qualevio.luxmeter.Myapp;
import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.fragment.MarketFragment;
import com.qualevio.luxmeter.util.LuxUiUtil;

public class PathView extends View {
    // 圆的半径
    public static int RADIUS = LuxUiUtil.dp2px(Myapp.mContext, 100);
    /**
     * Inset that shrinks the clip circle to radius RADIUS - MARGIN inside the 2 * RADIUS square.
     */
    public static final int MARGIN = LuxUiUtil.dp2px(Myapp.mContext,5);
    private Bitmap bitmap;
    // 圆心
    private int centerX, centerY;
    private int touchX, touchY;
    // 路径对象
    private final Path mPath = new Path();
    // 变换矩阵
    private final Matrix matrix = new Matrix();
    /**
     * Scale set on the matrix in common and read again in onDraw for the offsets.
     */
    public static float factor = 2f;
    float dx;
    float dy;

    private Bitmap mBitmap;
    private Paint mPaint;
    Rect srcRect;
    RectF destRectf;

    public PathView(Context context) {
        super(context);
        common(context);
    }

    public PathView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    /**
     * Passes the previous bitmap to LuxUiUtil.clearBmp before replacing it; with RADIUS at 300 px,
     * both centre coordinates become 150.
     */
    public void setBitmap(Bitmap bit, int touchX, int touchY) {
        LuxUiUtil.clearBmp(bitmap);
        this.bitmap = bit;
        this.centerX = RADIUS / 2;
        this.centerY = RADIUS / 2;
        this.touchX = touchX;
        this.touchY = touchY;
        invalidate();
    }

    private void common(Context context) {
        // 往路径内添加一个圆
        mPath.addCircle(RADIUS, RADIUS, RADIUS - MARGIN, Path.Direction.CW);
        // 设置放大系数为2
        matrix.setScale(factor, factor);

        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setFilterBitmap(true);

        try {
            mBitmap = BitmapFactory.decodeResource(getResources(), MarketFragment.LOUPE_MARKET[MarketFragment.getSelectPos()]);
        }catch (Exception e){
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.screen_pick_bg1);
            e.printStackTrace();
        }
        // Source rectangle covering the whole frame image.
        srcRect = new Rect(0,0,mBitmap.getWidth(),mBitmap.getHeight());

        destRectf = new RectF();
        // The frame reaches a third of RADIUS past each side; with RADIUS 300 the box spans -100
        // to 700 around the 600 px lens area.
        float frameOverhang = RADIUS / 3f;
        destRectf.set(-frameOverhang,-frameOverhang,RADIUS * 2 + frameOverhang, RADIUS * 2 + frameOverhang);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bitmap !=null){
            canvas.drawColor(Color.TRANSPARENT);
            canvas.save();
            // 平移到圆所在的位置
            canvas.translate(centerX - RADIUS / 2, centerY - RADIUS / 2);
            canvas.clipPath(mPath);
            // Take RADIUS 300, centre 150, factor 2 and a 200 px wide bitmap. A touch beyond 300
            // gives dx = 300 - 300 = 0; a nearer touch adds (300 - 200) * 2, giving dx = 200.
            if(touchX > RADIUS){
                dx = RADIUS - centerX * factor;
            }else {
                dx = RADIUS - centerX * factor + (RADIUS - bitmap.getWidth()) * factor;
            }
            if(touchY > RADIUS){
                dy = RADIUS - centerY * factor;
            }else {
                dy = RADIUS - centerY * factor + (RADIUS - bitmap.getHeight()) * factor;
            }
            canvas.translate(dx, dy);
            // The matrix scales the bitmap after the translation, so only the part inside the clip
            // circle shows.
            canvas.drawBitmap(bitmap, matrix, null);
            // Restoring drops the clip and the translation, so the frame is drawn in plain view
            // coordinates over the whole lens.
            canvas.restore();
            canvas.drawBitmap(mBitmap, srcRect, destRectf, mPaint);
        }
    }
}
