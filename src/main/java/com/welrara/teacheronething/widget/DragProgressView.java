/*
 * A horizontal slider that draws a track, a filled segment up to the thumb and a ring-shaped
 * thumb, and reports progress as a percentage. Position is held as the thumb's x pixel in
 * currentProgress, and maxProgress is the track length in pixels; clampCurrentProgress keeps the
 * thumb between the padded ends. The constructor reads attributes before it builds the paints,
 * because the paints take their colors and stroke width from those attributes. A setProgress call
 * made before layout, while the track length is still zero, is kept in pendingProgress and placed
 * by onLayout.
 */
package com.welrara.teacheronething.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welrara.teacheronething.R;

public class DragProgressView extends View {
    private Context mContext;
    /**
     * Left and right track insets in pixels; onLayout raises each to at least the circle radius so
     * the thumb never passes the view edge.
     */
    private int paddingLeft;
    private int paddingRight;
    private int progressHeight;
    private int mCircleRadius;
    private int progressBackgroundColor;
    private Paint bgPaint;
    private int progressColor;
    private int circleColor;
    /**
     * progressColorN and circleColorN take the place of progressColor and circleColor in onDraw
     * while isDrag is false.
     */
    private int progressColorN;
    private int circleColorN;
    private int circleShadowColor;
    private int circleShadowColorN;
    private Paint progressPaint;
    /**
     * Track length in pixels, the width minus both insets; it stays 0 until the first layout.
     */
    private float maxProgress;
    /**
     * Thumb center as an x pixel coordinate, not a percentage.
     */
    private float currentProgress;
    private boolean isDrag = true;
    private int width;
    private int height;
    private Paint circlePaint;
    private String TAG = getClass().getSimpleName();
    private OnProgressListener onProgressListener;
    private Paint smallCirclePaint;
    // A progress set before the track has a length, placed by onLayout; -1 when there is none.
    private int pendingProgress = -1;
    public DragProgressView(Context context) {
        this(context, null);
    }

    public DragProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attr 获取
        getAttrs(context, attrs);
        // paint 初始化
        initPaint();

    }

    public DragProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * paint 初始化
     */
    private void initPaint() {
        // 背景 paint
        bgPaint = new Paint();
        // All paints read colors, progressHeight or mContext set in getAttrs, so getAttrs must run
        // first; the round cap extends each line by half the stroke width past its end points.
        bgPaint.setColor(progressBackgroundColor);
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setStrokeWidth(progressHeight);

        // 进度 paint
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(progressHeight);

        smallCirclePaint = new Paint();
        smallCirclePaint.setAntiAlias(true);
        smallCirclePaint.setColor(circleShadowColor);
        smallCirclePaint.setStyle(Paint.Style.FILL);

        // 圆 paint
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);

        // The ring gets a 2 dp shadow in circleShadowColor, the same color that fills the inner
        // circle; onMeasure reserves those 2 dp above and below.
        circlePaint.setShadowLayer(dip2px(mContext, 2), 0, 0, circleShadowColor);
        circlePaint.setStyle(Paint.Style.STROKE);

    }

    /**
     * 获取自定义属性
     */
    private void getAttrs(Context context, AttributeSet attrs) {
        // Color defaults come from resources first, so XML attributes can override them when
        // present. Radius and line height default to 10 dp, and the N colors default to whatever
        // the normal colors became.
        mContext = context;
        progressBackgroundColor = context.getColor(R.color.col_e8e8e8);
        progressColor = context.getColor(R.color.col_1684fc);
        circleColor = context.getColor(R.color.col_1684fc);
        circleShadowColor = context.getColor(R.color.white);
        if (attrs != null) {
            TypedArray attArr = context.obtainStyledAttributes(attrs, R.styleable.dragProgressView);
            isDrag = attArr.getBoolean(R.styleable.dragProgressView_style_isdrag, true);
            mCircleRadius = attArr.getLayoutDimension(R.styleable.dragProgressView_style_circleRadius, dip2px(context, 10));
            progressHeight = attArr.getLayoutDimension(R.styleable.dragProgressView_style_progressHeight, dip2px(context, 10));
            progressBackgroundColor = attArr.getColor(R.styleable.dragProgressView_style_progressBgColor, progressBackgroundColor);
            progressColor = attArr.getColor(R.styleable.dragProgressView_style_progressColor, progressColor);
            circleColor = attArr.getColor(R.styleable.dragProgressView_style_circleColor, circleColor);
            circleShadowColor = attArr.getColor(R.styleable.dragProgressView_style_circleShadowColor, circleShadowColor);

            progressColorN = attArr.getColor(R.styleable.dragProgressView_style_progressColorN, progressColor);
            circleColorN = attArr.getColor(R.styleable.dragProgressView_style_circleColorN, circleColor);
            circleShadowColorN = attArr.getColor(R.styleable.dragProgressView_style_circleShadowColorN, circleShadowColor);

            attArr.recycle();
        } else {
            isDrag = true;
            mCircleRadius = dip2px(context, 10);
            progressHeight = dip2px(context, 10);
            progressColorN = progressColor;
            circleColorN = circleColor;
            circleShadowColorN = circleShadowColor;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height asks for the thumb diameter plus 2 dp of shadow on each side; for example, radius
        // 20 px at density 2 gives 40 + 8 = 48 px, which resolveSize caps under AT_MOST or
        // replaces under EXACTLY.
        int height = resolveSize(mCircleRadius * 2 + dip2px(mContext, 2) * 2, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        paddingLeft = getPaddingLeft();
        if (getPaddingLeft() < mCircleRadius) {
            paddingLeft = mCircleRadius;
        }
        paddingRight = getPaddingRight();
        if (getPaddingRight() < mCircleRadius) {
            paddingRight = mCircleRadius;
        }
        clampCurrentProgress();
        // Example: width 500 px, radius 20 px and no padding give insets of 20 and a track of 460,
        // so a pending 50 lands at 460 × 50 / 100 + 20 = 250. The listener is not called again
        // here.
        maxProgress = width - paddingLeft - paddingRight;
        if (pendingProgress >= 0 && maxProgress > 0) {
            currentProgress = maxProgress * pendingProgress / 100 + paddingLeft;
            pendingProgress = -1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Colors are chosen on every draw, so setDrag only needs to invalidate. The software layer
        // set before the circles is there because shape shadow layers are drawn under hardware
        // acceleration only from API 28.
        if (isDrag) {
            progressPaint.setColor(progressColor);
            circlePaint.setColor(circleColor);
        } else {
            progressPaint.setColor(progressColorN);
            circlePaint.setColor(circleColorN);
        }
        // 画背景灰色进度条
        canvas.drawLine(paddingLeft, height / 2, width - paddingRight, height / 2, bgPaint);
        // 画滑动进度条
        canvas.drawLine(paddingLeft, height / 2, currentProgress, height / 2, progressPaint);
        // 阴影

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 画小圆
        canvas.drawCircle(currentProgress, getHeight() / 2, mCircleRadius - 2, smallCirclePaint);
        // 画大圆
        canvas.drawCircle(currentProgress, getHeight() / 2, mCircleRadius, circlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN is consumed so that MOVE events follow, and both move the thumb to the touch x;
        // while isDrag is false these events are still consumed, but nothing changes.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                setMotionProgress(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                setMotionProgress(event);
                return true;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 根据触摸位置更新进度
     */
    private void setMotionProgress(MotionEvent event) {
        if (!isDrag) {
            return;
        }

        // The x is truncated and clamped, then converted to a percent: x = 250 with inset 20 and
        // track 460 gives (250 − 20) × 100 / 460 = 50. The listener gets every DOWN and MOVE, even
        // when the percent repeats.
        currentProgress = (int) event.getX();
        clampCurrentProgress();

        // 百分比计算 (当前值 - 左直线) * 100f / 最大直线数
        float progress = ((currentProgress - paddingLeft) * 100f / maxProgress);
        // 回调
        if (onProgressListener != null) {
            onProgressListener.onProgressChanged((int) progress);
        }
        invalidate();
    }

    /**
     * 进度设置
     */
    public void setProgress(int progress) {
        // Values outside 0 to 100 are ignored with no callback. Before layout the thumb stays at
        // paddingLeft and the value waits in pendingProgress. The listener fires here too, so it
        // cannot tell a programmatic change from a drag.
        if (progress > 100 || progress < 0) {
            return;
        }
        clampCurrentProgress();
        currentProgress = maxProgress * progress / 100 + paddingLeft;
        pendingProgress = maxProgress > 0 ? -1 : progress;
        // 回调
        if (onProgressListener != null) {
            onProgressListener.onProgressChanged(progress);
        }
        invalidate();
    }

    /**
     * 当前进度设置处理
     */
    private void clampCurrentProgress() {
        // Before the first layout, width and both insets are 0, so the thumb is forced to 0.
        if (currentProgress < paddingLeft) {
            currentProgress = paddingLeft;
        } else if (currentProgress > width - paddingRight) {
            currentProgress = width - paddingRight;
        }
    }

    public boolean isDrag() {
        return isDrag;
    }

    public void setDrag(boolean drag) {
        isDrag = drag;
        invalidate();
    }

    /**
     * 回调方法
     */
    public interface OnProgressListener {
        public void onProgressChanged(int currentProgress);
    }

    /**
     * 设置回调方法
     */
    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    /*** 工具类 *********************/
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font scale, so this differs from px2dip whenever that
        // scale is not 1.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
}
