/*
 * Water-temperature gauge drawn as a 270-degree ring in a fixed 200 dp square. onDraw paints a
 * background track from 135 degrees clockwise to 45, then a progress arc over it whose sweep is
 * the raw value from setDrawPercent, white below 54, green from 54 to 148 and red above 148. The
 * text from setNum is printed large in the middle, with a thermometer icon and caption below.
 * setDrawPercent redraws at once, while setNum shows only on the next draw.
 */
package com.calsalio.bluetoothcup.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calsalio.bluetoothcup.R;

/**
 * @function
 * 环境水温圆形进度条
 * 实现功能，包括画圆弧，画字
 */
public class PowerCycleView extends ImageView {


    private float center_X;
    private float center_Y;
    private float r ;
    private Paint mPaint;
    private Paint numTextPaint;
    private Paint redPaint;
    private Paint greenPaint;
    private Paint bPaint;
    /**
     * Sweep of the progress arc in degrees, not a percentage; the track is 270 degrees long, so
     * values above 270 run past its end.
     */
    private float percent = 0;
    private int startAngle ;
    private Paint mTextPaint;
    private Context context;


    private int radius = 0;
    private String percentageStr = "0%";
    private String num ="0";

    public PowerCycleView(Context context) {
        super(context);
        init(context);
    }

    public PowerCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        mPaint = new Paint();
        greenPaint = new Paint();
        redPaint = new Paint();
        bPaint = new Paint();

        mPaint.setAntiAlias(true);
        mPaint.setColor(this.getResources().getColor(R.color.white));
        mPaint.setStrokeWidth(30);
        mPaint.setStyle(Paint.Style.STROKE);

        greenPaint.setAntiAlias(true);
        greenPaint.setColor(this.getResources().getColor(R.color.green));
        greenPaint.setStrokeWidth(30);
        greenPaint.setStyle(Paint.Style.STROKE);

        redPaint.setAntiAlias(true);
        redPaint.setColor(this.getResources().getColor(R.color.red));
        redPaint.setStrokeWidth(30);
        redPaint.setStyle(Paint.Style.STROKE);

        bPaint.setAntiAlias(true);
        bPaint.setColor(this.getResources().getColor(R.color.circle_bg_color));
        bPaint.setStrokeWidth(30);
        bPaint.setStyle(Paint.Style.STROKE);


        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setARGB(255,255,255,255);
        mTextPaint.setTextSize(40);
        mTextPaint.setColor(this.getResources().getColor(R.color.white));

        numTextPaint  = new Paint();
        numTextPaint.setAntiAlias(true);
        numTextPaint.setStyle(Paint.Style.FILL);
        numTextPaint.setARGB(255,255,255,255);
        numTextPaint.setTextSize(130);
        numTextPaint.setColor(this.getResources().getColor(R.color.white));

        // Half of the 200 dp square from onMeasure, so the circle's center is the view's center.
        radius = dip2px(context, 100f);
        center_X = radius;
        center_Y = radius;
        // Inset by the 30 px stroke width; the stroke is centered on the arc, so it stays within
        // the 2*radius square set in onMeasure.
        r = radius -30;
        // 135 degrees is the lower-left point, counted clockwise from three o'clock; a 270-degree
        // sweep from there ends at the lower right, leaving the gap at the bottom.
        startAngle = 135;


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints and takes a 200 dp square, matching 2*radius.
        setMeasuredDimension(dip2px(context, 200f),dip2px(context, 200f));
    }

    public void setDrawPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    public void setNum(String num) {
        this.num=num;
    }

    /**
     * 根据手机分辨率从dp转成px
     *
     * @param context
     * @param dipValue
     * @return
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // 画一个圆圈
        RectF rectF = new RectF(center_X - r, center_Y - r, center_X + r, center_Y + r);

        canvas.drawArc(rectF, startAngle, 270,false,bPaint);

        // 画进度百分比
        RectF rectF1 = new RectF(center_X - r, center_Y - r, center_X + r, center_Y + r);

        // Colors by the raw sweep value: 30 draws white, 54 through 148 inclusive draw green, and
        // 148.5 draws red.
        if (this.percent < 54){
            canvas.drawArc(rectF1,startAngle, this.percent,   false, mPaint);    //画白色部分
        }
        else if ((this.percent) >= 54 && (this.percent) <= 148  ){
            canvas.drawArc(rectF1,startAngle, this.percent,   false, greenPaint);    //画绿色部分
        }
        else if ((this.percent) > 148 ) {
            canvas.drawArc(rectF1,startAngle, this.percent,   false, redPaint);    //画红色部分
       }




        // 写字
        canvas.drawBitmap(BitmapFactory.decodeResource(this.getResources() ,  R.drawable.iv_temperature), center_X-90,center_Y+70,mTextPaint);
        canvas.drawText("水温(℃)",center_X-50f,center_Y+100f,mTextPaint);

        // Only two- and three-character values are drawn, the longer one 20 px further left to
        // stay roughly centered; other lengths leave the center empty.
        if (num.length()==2){
            canvas.drawText(num,center_X-80f,center_Y-10f,numTextPaint);
        }
        else if (num.length()==3){
            canvas.drawText(num,center_X-100f,center_Y-10f,numTextPaint);
        }


    }
}
