/*
 * Animated circular progress view for daily drinking, forced to a 260 dp square. setDrawPercent
 * turns the drunk and planned amounts into a target sweep in degrees; each onDraw fills the disc
 * with the background shader, fills a slice with the progress shader from the top to movePercent,
 * draws a marker bitmap and percentage label at the slice's edge, and prints both amounts near the
 * center. Each draw then moves movePercent up to 8 degrees toward the target and invalidates, so
 * the slice grows frame by frame. setDrawable, setbackgroundDrawable and setDrawPercent must run
 * before the first draw, since onDraw uses their paints and strings.
 */
package com.calsalio.bluetoothcup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calsalio.bluetoothcup.R;

/**
 * @function
 * 自定义饮水圆形进度条
 */
public class MyCycleView extends ImageView {


    private float center_X;      //圆心坐标
    private float center_Y;
    private float r ;            //半径

    private Path mPath;          //路径
    private Path backPath;
    private Paint mPaint;          //画笔
    /**
     * Target sweep in degrees beyond startAngle; 360 means the plan is met, and a larger value
     * means more than planned was drunk.
     */
    private float drawPercent = 0;
    private int startAngle ;           //起始角度
    private int textX;
    private int textY;
    private String drinkAmount;
    private String planDrinkAmount;
    private Paint planPaint;
    private Paint alreadyPaint;
    private Paint backPaint;
    private Paint p;
    private Context context;
    /**
     * Degrees added to movePercent per frame, which sets the animation speed.
     */
    private float SWEEP_INC = 8;
    /**
     * Current end angle of the progress slice in canvas degrees, where 270 is the top and angles
     * grow clockwise; it starts at 270 and climbs to 270 + drawPercent.
     */
    private float movePercent = 270;

    /**
     * Marker drawn at the slice's edge; left, top, right and bottom hold its destination
     * rectangle, recomputed in onDraw as movePercent advances.
     */
    private Bitmap bitmap;
    private int width;
    private int high;
    private int left;    //保存图片的上下左右
    private int top;
    private int right;
    private int bottom;


    private int radius = 0;
    private String percentageStr = "0%";

    public MyCycleView(Context context) {
        super(context);
        init(context);
    }

    public MyCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void init(Context context) {
        this.context = context;
        mPath = new Path();
        backPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setARGB(255,255,255,255);
        mPaint.setTextSize(22);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setStrokeWidth(5);
        mPaint.setColor(getResources().getColor(R.color.white));


        planPaint = new Paint();
        planPaint.setAntiAlias(true);
        planPaint.setStyle(Paint.Style.FILL);
        planPaint.setARGB(255,255,255,255);
        planPaint.setTextSize(40);
        planPaint.setStrokeWidth(5);
        planPaint.setColor(getResources().getColor(R.color.white));

        alreadyPaint = new Paint();
        alreadyPaint.setAntiAlias(true);
        alreadyPaint.setStyle(Paint.Style.FILL);
        alreadyPaint.setARGB(255,255,255,255);
        alreadyPaint.setTextSize(100);
        alreadyPaint.setStrokeWidth(5);
        alreadyPaint.setColor(getResources().getColor(R.color.white));

        // A radius of 130 dp matches the 260 dp square set in onMeasure, so the circle centered at
        // (radius, radius) touches all four edges.
        radius = dip2px(context, 130);
        center_X = radius;
        center_Y = radius;
        r = radius;

        startAngle = 270;
        // The 0% label starts just left of the horizontal center near the top, where the marker
        // starts; onDraw adds 15 to textY.
        textX = (dip2px(context, 130))-10;
        textY = 25;

        bitmap = BitmapFactory.decodeResource(getResources() ,  R.drawable.pic_fan_setpoint);
        width = bitmap.getWidth();
        high = bitmap.getHeight();
        // Marker starts centered on x = radius with its top at the view's top edge, over the
        // starting point of the slice.
        left = radius-width/2;
        top =0;
        right = radius+width/2;
        bottom = high;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever the parent allowed with a fixed 260 dp square, matching the circle's
        // 2*radius diameter.
        setMeasuredDimension(dip2px(context, 260),
                dip2px(context, 260));
    }

    /**
     * Both amounts must be decimal integer strings, or Integer.valueOf throws
     * NumberFormatException. Only the target is stored, with no invalidate, and movePercent is not
     * reset, so the slice animates onward from where it stands and never shrinks toward a lower
     * target.
     */
    public void setDrawPercent( String planDrinkAmount ,String drinkAmount) {
        int percent;
        if (drinkAmount.equals("0") || planDrinkAmount.equals("0")) {
            // Nothing drunk, or no plan to measure against (a filled day's plan is "0"): no ring.
            percent = 0;
        } else {
            // Share of a full turn, truncated to an int: 500 drunk of a 2000 plan gives
            // 500/2000*360 = 90, so the slice ends at the right side (360).
            percent = (int) (((float) (Integer.valueOf(drinkAmount) )/ Integer.valueOf(planDrinkAmount) * 360));
        }

            drawPercent = Math.abs(drawPercent - 360.0f);
            drawPercent = percent;
        this.drinkAmount =drinkAmount;

        this.planDrinkAmount =planDrinkAmount;
    }

    /**
     * The drawable must be a BitmapDrawable. Scaling to the 2*radius diameter lines the shader up
     * one to one with the circle's bounding square. This is the only place the progress paint p is
     * created.
     */
    public void setDrawable(Drawable pDrawable) {
        BitmapDrawable b = (BitmapDrawable) pDrawable;
        Bitmap bb = Bitmap.createScaledBitmap(b.getBitmap(), radius * 2, radius * 2, true);
        BitmapShader s = new BitmapShader(bb, Shader.TileMode.CLAMP, Shader.TileMode.MIRROR);
        p = new Paint();
        p.setShader(s);
        pDrawable.setBounds(0, 0, getWidth(),getHeight());
    }
    /**
     * Same scaling and shader as setDrawable, but for backPaint, which fills the whole disc behind
     * the progress; it too must run before the first draw.
     */
    public void setbackgroundDrawable(Drawable pDrawable) {
        BitmapDrawable b = (BitmapDrawable) pDrawable;
        Bitmap bb = Bitmap.createScaledBitmap(b.getBitmap(), radius * 2, radius * 2, true);
        BitmapShader s = new BitmapShader(bb, Shader.TileMode.CLAMP, Shader.TileMode.MIRROR);

        backPaint = new Paint();
        backPaint.setShader(s);
        pDrawable.setBounds(0, 0, getWidth(),getHeight());
    }

    /**
     * 根据手机分辨率从dp转成px
     *
     * @param context
     * @param dipValue
     * @return
     */
    public static int dip2px(Context context, float dipValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 100 dp at density 2.625 is
        // 262.5, which becomes 263.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 1.画一个圆圈
        backPath.moveTo(center_X,center_Y);
        // Wedge from the center to the top point and to the movePercent point, plus a full
        // 360-degree arc; with backPaint's default fill style this covers the whole disc with the
        // background shader.
        backPath.lineTo((float) (center_X + r * Math.cos((startAngle) * Math.PI / 180)),
                (float) (center_Y + r * Math.sin((startAngle) * Math.PI / 180)));
        backPath.lineTo((float) (center_X + r * Math.cos((movePercent) * Math.PI / 180)),
                (float) (center_Y + r * Math.sin((movePercent) * Math.PI / 180)));
        backPath.close();
        RectF rectF1 = new RectF(center_X - r, center_Y - r, center_X + r, center_Y + r);          //确定外切矩阵范围
        backPath.addArc(rectF1, startAngle, 360);                                                     //绘制路径
        canvas.drawPath(backPath,backPaint);                                                           //沿着路径绘制圆环

        // 2.画进度
        mPath.moveTo(center_X,center_Y);
        // Same wedge, but the arc sweeps only movePercent - startAngle degrees, so p fills the pie
        // slice from the top to the current edge; at 270 the wedge has no area.
        mPath.lineTo((float) (center_X + r * Math.cos((startAngle) * Math.PI / 180)),
                (float) (center_Y + r * Math.sin((startAngle) * Math.PI / 180)));
        mPath.lineTo((float) (center_X + r * Math.cos((movePercent) * Math.PI / 180)),
                (float) (center_Y + r * Math.sin((movePercent) * Math.PI / 180)));
        mPath.close();

        RectF rectF = new RectF(center_X - r, center_Y - r, center_X + r, center_Y + r);          //确定外切矩阵范围
        mPath.addArc(rectF,  startAngle, (movePercent-startAngle));                               //绘制路径
        canvas.drawPath(mPath,p);                                                                       //沿着路径绘制圆环

        // 3.画水滴
        canvas.drawBitmap(bitmap,null,new RectF(left,top,right,bottom),mPaint);
        // 4.写百分比
        canvas.drawText(percentageStr,textX,textY+15,mPaint);

        // Shifts the drunk amount 25 px further left per character to roughly center it, from 25
        // px for one character to 125 px for five or more.
        if (drinkAmount.length()==1){
            canvas.drawText(drinkAmount,(center_X-25),center_Y,alreadyPaint);
        }
        else if (drinkAmount.length()==2){
            canvas.drawText(drinkAmount,(center_X-50),center_Y,alreadyPaint);
        }
        else if(drinkAmount.length()==3){
            canvas.drawText(drinkAmount,(center_X-75),center_Y,alreadyPaint);
        }
        else if (drinkAmount.length()==4){
            canvas.drawText(drinkAmount,(center_X-100),center_Y,alreadyPaint);
        }
        else {
            canvas.drawText(drinkAmount,(center_X-125),center_Y,alreadyPaint);
        }


        canvas.drawText("今日计划",center_X-70,center_Y+60,planPaint);

        // The plan figure sits 120 px below center, shifted 5 px for one character and 10 px more
        // per extra character, up to 45 px for five or more.
        if(planDrinkAmount.length()==1){
            canvas.drawText(planDrinkAmount,center_X-5,center_Y+120,planPaint);
        }
        else if (planDrinkAmount.length()==2){
            canvas.drawText(planDrinkAmount,center_X-15,center_Y+120,planPaint);
        }
        else if (planDrinkAmount.length()==3){
            canvas.drawText(planDrinkAmount,center_X-25,center_Y+120,planPaint);
        }
        else if (planDrinkAmount.length()==4){
            canvas.drawText(planDrinkAmount,center_X-35,center_Y+120,planPaint);
        }
        else{
            canvas.drawText(planDrinkAmount,center_X-45,center_Y+120,planPaint);
        }

        // 绘制功能实现
        // 判断进度条当前移动位置是否已走完  270  --  270+percent
        if (movePercent < 270 + drawPercent  ) {
            // 判断时候可以完整的走完一个SWEEP_INC
            float temp = 270 + drawPercent  -  movePercent;
            // Steps at most SWEEP_INC degrees and clamps the last step so movePercent lands
            // exactly on the target: from 270, eight-degree steps reach 358, then temp is 2 and it
            // stops at 360.
            if (temp >  SWEEP_INC) {
                movePercent +=  SWEEP_INC;
            } else {
                movePercent += temp;
            }

            // Exact quarter angles snap the marker to fixed spots: 360 right edge, 450 bottom, 540
            // left edge, 630 back at the top. Eight-degree steps from 270 pass over 360, 450 and
            // 540, so those match only when the clamped last step ends there, as for targets of
            // exactly 90, 180 or 270 degrees.
            if(movePercent == 270){
                left = (int) (r-width/2);
                top = 0;
                right= (int) (r+width/2);
                bottom = high;
            }
            else if(movePercent == 360){
                left = (int) (2*r-width);
                top = (int) (r-high/2);
                right= (int) (2*r);
                bottom = (int) (r+high/2);
                percentageStr ="25%";
                textX =left+10;
                textY =bottom-35;
            }
            else if(movePercent == 450){
                left = (int) (r-width/2);
                top = (int) (2*r-high);
                right= (int) (r+width/2);
                bottom = (int) (2*r);
                percentageStr = "50%";
                textX =left+10;
                textY =bottom-35;
            }
            else if(movePercent == 540){
                left = 0;
                top = (int) (r-high/2);
                right= width;
                bottom = (int) (r+high/2);
                percentageStr ="75%";
                textX =left+10;
                textY =bottom-35;
            }
            else if (movePercent == 630){
                left = (int) (r-width/2);
                top =0;
                right = (int) (r+width/2);
                bottom = high;
                percentageStr = "100%";
                textX =left+5;
                textY =bottom-40;
            }
            else {
                // The marker follows the circle point at angle a = movePercent - 270 from the top:
                // x = radius + radius*sin(a), y = radius - radius*cos(a). In this quarter the bitmap's
                // top-right corner sits on that point, keeping it inside the view.
                if (movePercent > 270 && movePercent < 360) {
                    // With radius 390 and movePercent 300 (a = 30), the circle point is (585, 52),
                    // so the marker spans x from 585 - width to 585 and y from 52 to 52 + high.
                    top = (int) (radius - radius * Math.cos((movePercent - 270) * Math.PI / 180));
                    bottom = (int) (radius - radius * Math.cos((movePercent - 270) * Math.PI / 180) + high);
                    left = (int) (radius + (radius * Math.sin((0 + (movePercent - 270)) * Math.PI / 180)) - width);
                    right = (int) ((radius + radius * Math.sin((0 + (movePercent - 270)) * Math.PI / 180)));
                    // The label is the truncated share of a full turn: a sweep of 48 gives
                    // 48/360*100 = 13.333333, and cutting Float.toString's text at the decimal
                    // point leaves 13%.
                    String s = Float.toString((float)(movePercent-270)/360*100);
                    int j;
                    j=s.indexOf('.');
                    percentageStr = s.substring(0,j)+'%';
                    textX =left+10;
                    textY =bottom-35;
                }
                else if (movePercent >360 && movePercent < 450) {
                    // Second quarter, right side going down: the circle point becomes the bitmap's
                    // bottom-right corner, so the marker sits above and left of it.
                    top = (int) (radius - radius * Math.cos((movePercent - 270) * Math.PI / 180) - high);
                    bottom = (int) (radius - radius * Math.cos((movePercent - 270) * Math.PI / 180));
                    left = (int) (radius + (radius * Math.sin((0 + (movePercent - 270)) * Math.PI / 180))-width);
                    right = (int) ((radius + radius * Math.sin((0 + (movePercent - 270)) * Math.PI / 180)));
                    String s = Float.toString((float)(movePercent-270)/360*100);
                    int j;
                    j=s.indexOf('.');
                    percentageStr = s.substring(0,j)+'%';
                    textX =left+10;
                    textY =bottom-35;
                }

                else if (movePercent >450 && movePercent<540) {
                    // Third quarter, bottom going left: the point is the bitmap's bottom-left
                    // corner, so the marker sits above and right of it.
                    top = (int) (radius - radius * Math.cos((movePercent - 270) * Math.PI / 180) - high);
                    bottom = (int) (radius - radius * Math.cos((movePercent - 270) * Math.PI / 180));
                    left = (int) (radius + (radius * Math.sin((0+ (movePercent - 270)) * Math.PI / 180)));
                    right = (int) ((radius + radius * Math.sin((0 + (movePercent - 270)) * Math.PI / 180))+width);
                    String s = Float.toString((float)(movePercent-270)/360*100);
                    int j;
                    j=s.indexOf('.');
                    percentageStr = s.substring(0,j)+'%';
                    textX =left+10;
                    textY =bottom-35;
                }

                else if (movePercent >540 && movePercent < 630) {
                    // Fourth quarter, left side going up: the point is the bitmap's top-left
                    // corner, so the marker sits below and right of it.
                    top = (int) (radius - radius * Math.cos((movePercent - 270) * Math.PI / 180));
                    bottom = (int) (radius - radius * Math.cos((movePercent - 270) * Math.PI / 180) + high);
                    left = (int) (radius + (radius * Math.sin((0 + (movePercent - 270)) * Math.PI / 180)));
                    right = (int) ((radius + radius * Math.sin((0 + (movePercent - 270)) * Math.PI / 180))+width);
                    String s = Float.toString((float)(movePercent-270)/360*100);
                    int j;
                    j=s.indexOf('.');
                    percentageStr = s.substring(0,j)+'%';
                    textX =left+10;
                    textY =bottom-35;
                }
            }
            // Requests another frame only while movePercent is below the target; once it equals
            // 270 + drawPercent the outer test fails and the drawing stays still.
            invalidate();
        }
    }
}
