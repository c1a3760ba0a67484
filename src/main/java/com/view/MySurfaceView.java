/*
 * Draws a five-axis radar chart of driving-habit scores from a DriveHabitsBean onto a square
 * SurfaceView, over a 20 by 20 grid. drawSM stores the bean and sizes. On its first call it only
 * builds the paints and registers a surface callback, so the first picture comes from
 * surfaceCreated; later calls lock the canvas and redraw at once. drawSMT paints the background,
 * border and grid, and then each axis method draws its outer marker, its spoke, optionally its
 * label, and computes the score vertex that drawPaths fills. Label positions recorded while
 * drawing drive the tap hit-testing in onTouchEvent.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bean.DriveHabitsBean;
import com.bean.Point;
import com.utils.Tools;

/**
 * 五维驾驶习惯雷达图
 */
public class MySurfaceView extends SurfaceView {
    /**
     * Receives label taps; onTouchEvent reads it only when labels are drawn.
     */
    private OnTextClickListener listener;
    /**
     * When true, axis labels are drawn and their positions recorded, which turns on tap handling.
     */
    private boolean isText;
    /**
     * Distance in pixels that the outer axis markers sit beyond the grid border; drawSM sets it to
     * three times the marker radius.
     */
    private int paddingPoint;

    private Paint surfacePaint;
    private Paint textPaint;
    private Paint borderPaint;
    private Paint linePaint;
    private Paint point;
    private Paint linePont, pointPath, pathPaint0, pathPaint1, pathPaint2, pathPaint3, pathPaint4;

    private float textSize;
    /**
     * Radius of the outer axis marker circles.
     */
    private float mRadius;
    /**
     * Inset of the grid border from the view edge, in pixels; a score of 100 places a vertex on
     * this border.
     */
    private float padding;
    /**
     * Grid cell size, recomputed on each drawSMT from width and padding.
     */
    private float space;
    private int width;
    /**
     * Set in onMeasure; it is both the x and the y of the chart origin because the view is forced
     * square.
     */
    private int center;

    /**
     * Score vertices, rebuilt on every draw and read by drawPaths, so the axis methods must run
     * first.
     */
    private Point pointHC, pointYP, pointWM, pointAQ, pointCK;
    /**
     * Anchors of the drawn labels, stored only when isText is set; onTouchEvent ignores taps until
     * all five exist.
     */
    private Point p_HC, p_YP, p_WM, p_AQ, p_CK;

    /**
     * Number of grid divisions per side.
     */
    private final int num = 20;
    private SurfaceHolder holder;
    /**
     * Canvas currently locked from holder, or null when none is held; surfaceDestroyed clears it.
     */
    private Canvas canvas;
    private DriveHabitsBean bean;

    public MySurfaceView(Context context) {
        this(context, null);
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Label text size is 15 sp, converted to pixels for the current display.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                this.getResources().getDisplayMetrics());
    }

    /**
     * Builds all paints and attaches the surface callback; drawSM calls this only while holder is
     * still null.
     */
    private void init() {
        surfacePaint = new Paint();
        surfacePaint.setStyle(Paint.Style.STROKE);
        surfacePaint.setColor(Color.parseColor("#ffffff"));

        point = new Paint();
        point.setAntiAlias(true);
        point.setDither(true);
        point.setColor(Color.parseColor("#979797"));
        point.setStyle(Paint.Style.FILL);

        linePont = new Paint();
        linePont.setStyle(Paint.Style.FILL);
        linePont.setColor(Color.parseColor("#979797"));
        linePont.setStrokeWidth(2);

        pointPath = new Paint();
        pointPath.setStyle(Paint.Style.FILL);
        pointPath.setColor(Color.parseColor("#f66000"));
        pointPath.setStrokeWidth(1);

        pathPaint0 = new Paint();
        pathPaint0.setAntiAlias(true);
        pathPaint0.setDither(true);
        pathPaint0.setColor(Color.parseColor("#50c6c4"));
        pathPaint0.setStyle(Paint.Style.FILL);

        pathPaint1 = new Paint();
        pathPaint1.setAntiAlias(true);
        pathPaint1.setDither(true);
        pathPaint1.setColor(Color.parseColor("#39bebc"));
        pathPaint1.setStyle(Paint.Style.FILL);

        pathPaint2 = new Paint();
        pathPaint2.setAntiAlias(true);
        pathPaint2.setDither(true);
        pathPaint2.setColor(Color.parseColor("#25b1af"));
        pathPaint2.setStyle(Paint.Style.FILL);

        pathPaint3 = new Paint();
        pathPaint3.setAntiAlias(true);
        pathPaint3.setDither(true);
        pathPaint3.setColor(Color.parseColor("#50c6c4"));
        pathPaint3.setStyle(Paint.Style.FILL);

        pathPaint4 = new Paint();
        pathPaint4.setAntiAlias(true);
        pathPaint4.setDither(true);
        pathPaint4.setColor(Color.parseColor("#6cd2d0"));
        pathPaint4.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor("#6e6e6e"));
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(2);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);// 设置空心
        borderPaint.setColor(Color.parseColor("#1a6cd2d0"));
        borderPaint.setStrokeWidth(2);

        linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        linePaint.setColor(Color.parseColor("#1a6cd2d0"));

        // 通过SurfaceView获得SurfaceHolder
        holder = this.getHolder();
        // 设置透明
        holder.setFormat(PixelFormat.TRANSPARENT);
        // 设置Callback（回调）
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Tools.Log("SurfaceHolder", "surfaceCreated");
                // The first chart appears here, once the surface exists; before that drawSM only
                // stored the data.
                drawSMT();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Tools.Log("SurfaceHolder", "surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Tools.Log("SurfaceHolder", "surfaceDestroyed");
                // Drops the canvas reference so the next draw locks a fresh one from the new
                // surface.
                canvas = null;
            }
        });
    }

    private void drawSMT() {
        try {
            // drawSM locks the canvas before calling in; this lock covers the call from
            // surfaceCreated.
            if (canvas == null) {
                canvas = holder.lockCanvas();
            }
            canvas.drawColor(Color.parseColor("#222831"));
            canvas.drawRect(padding, padding, width - padding, width - padding, borderPaint);
            // With width 400 and padding 40, space is 320 / 20 = 16 pixels.
            space = (width - padding * 2) / (float) num;
            drawHorizontalLine();
            drawVerticalLine();

            // Each axis method must run before drawPaths because it sets the vertex that drawPaths
            // reads.
            drawYuPan();
            drawAAnQuan();
            drawWenMing();
            drawCaoKong();
            drawHuChe();

            drawPaths();
            // Posting hands the drawn buffer to the surface, so everything drawn since the lock
            // shows as one frame.
            holder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
        }

    }

    private void drawTexts() {

    }

    /**
     * Fills the score polygon as five triangles fanned from the center, each spanning two
     * neighbouring vertices in the order HC, YP, AQ, WM, CK and back to HC, so every wedge gets
     * its own paint; the five dots are drawn last so they sit on top of the fills.
     */
    private void drawPaths() {
        Path path0 = new Path();
        path0.moveTo(center, center);
        path0.lineTo(pointHC.getX(), pointHC.getY());
        path0.lineTo(pointYP.getX(), pointYP.getY());
        path0.close();
        canvas.drawPath(path0, pathPaint0);

        Path path1 = new Path();
        path1.moveTo(center, center);
        path1.lineTo(pointYP.getX(), pointYP.getY());
        path1.lineTo(pointAQ.getX(), pointAQ.getY());
        path1.close();
        canvas.drawPath(path1, pathPaint1);

        Path path2 = new Path();
        path2.moveTo(center, center);
        path2.lineTo(pointAQ.getX(), pointAQ.getY());
        path2.lineTo(pointWM.getX(), pointWM.getY());
        path2.close();
        canvas.drawPath(path2, pathPaint2);

        Path path3 = new Path();
        path3.moveTo(center, center);
        path3.lineTo(pointWM.getX(), pointWM.getY());
        path3.lineTo(pointCK.getX(), pointCK.getY());
        path3.close();
        canvas.drawPath(path3, pathPaint3);

        Path path4 = new Path();
        path4.moveTo(center, center);
        path4.lineTo(pointCK.getX(), pointCK.getY());
        path4.lineTo(pointHC.getX(), pointHC.getY());
        path4.close();
        canvas.drawPath(path4, pathPaint4);
        canvas.drawCircle(pointHC.getX(), pointHC.getY(), 5, pointPath);
        canvas.drawCircle(pointYP.getX(), pointYP.getY(), 5, pointPath);
        canvas.drawCircle(pointWM.getX(), pointWM.getY(), 5, pointPath);
        canvas.drawCircle(pointAQ.getX(), pointAQ.getY(), 5, pointPath);
        canvas.drawCircle(pointCK.getX(), pointCK.getY(), 5, pointPath);
    }

    // 护车能力
    private void drawHuChe() {
        float x, y, z, temp;
        // Horizontal distance from the center to the marker column, which lies paddingPoint
        // outside the left border.
        x = center - (padding - paddingPoint);
        // y is the hypotenuse along the spoke, so z = sqrt(y² - x²) equals x·tan(18°); the marker
        // lands on the left side of the square in the upper-left direction of a regular pentagon,
        // 18° above horizontal.
        y = (float) (x / Math.cos(Math.PI / 10));
        z = (float) Math.sqrt(y * y - x * x);
        canvas.drawCircle(padding - paddingPoint, (center - z), mRadius, point);
        canvas.drawLine(center, center, padding - paddingPoint, center - z, linePont);
        if (isText) {
            String text = "护车";
            temp = textPaint.measureText(text);
            // The label is right-aligned to end 25 pixels left of the marker and moved 10 pixels
            // down toward the baseline.
            canvas.drawText(text, padding - paddingPoint - temp - 25, center - z + 10, textPaint);
            p_HC = new Point(padding - paddingPoint - temp - 25, (center - z + 10));
        }

        // 画点
        x = center - (padding);
        y = (float) (x / Math.cos(Math.PI / 10));
        z = (float) Math.sqrt(y * y - x * x);
        // Worked example: width 400 and padding 40 give x = 160 and z ≈ 52; a score of 50 puts the
        // vertex at (120, 174), halfway along the spoke.
        pointHC = new Point(center - (center - padding) * bean.getEscortcar() / 100,
                (center - z * bean.getEscortcar() / 100));
    }

    // 操控能力
    private void drawCaoKong() {
        float x, y, z, temp;
        x = center - (padding - paddingPoint);
        // Lower-left axis: z = x·tan(36°), so the marker sits on the bottom side 36° left of
        // straight down, matching a regular pentagon's lower vertex.
        y = (float) (x / Math.cos(2 * Math.PI / 10));
        z = (float) Math.sqrt(y * y - x * x);
        canvas.drawCircle(center - z, width - (padding - paddingPoint), mRadius, point);
        canvas.drawLine(center, center, center - z, width - (padding - paddingPoint), linePont);
        if (isText) {
            String text = "操控";
            temp = textPaint.measureText(text);
            canvas.drawText(text, center - z - temp / 2, width - (padding - paddingPoint) + 50,
                    textPaint);
            // The label is centered under the marker, 50 pixels below it.
            p_CK = new Point(center - z - temp / 2, width - (padding - paddingPoint) + 50);
        }

        // 画点
        x = center - (padding);
        y = (float) (x / Math.cos(2 * Math.PI / 10));
        z = (float) Math.sqrt(y * y - x * x);
        // Here x is the vertical reach and z the horizontal one, both scaled from the center by
        // the control score.
        pointCK = new Point(center - z * bean.getControl() / 100,
                center + x * bean.getControl() / 100);
    }

    // 文明能力
    private void drawWenMing() {
        float x, y, z, temp;
        x = center - (padding - paddingPoint);
        y = (float) (x / Math.cos(2 * Math.PI / 10));
        z = (float) Math.sqrt(y * y - x * x);
        canvas.drawCircle(center + z, width - (padding - paddingPoint), mRadius, point);
        canvas.drawLine(center, center, center + z, width - (padding - paddingPoint), linePont);
        if (isText) {
            String text = "文明";
            temp = textPaint.measureText(text);
            canvas.drawText(text, center + z - temp / 2, width - (padding - paddingPoint) + 50,
                    textPaint);
            p_WM = new Point(center + z - temp / 2, width - (padding - paddingPoint));
        }

        // 画点
        x = center - (padding);
        y = (float) (x / Math.cos(2 * Math.PI / 10));
        z = (float) Math.sqrt(y * y - x * x);
        // Mirror of the control axis on the right of the center, scaled by the civilization score.
        pointWM = new Point(center + z * bean.getCivilization() / 100,
                center + x * bean.getCivilization() / 100);
    }

    // 安全能力
    private void drawAAnQuan() {
        float x, y, z, temp;
        x = center - (padding - paddingPoint);
        y = (float) (x / Math.cos(Math.PI / 10));
        z = (float) Math.sqrt(y * y - x * x);
        canvas.drawCircle(width - (padding - paddingPoint), (center - z), mRadius, point);
        canvas.drawLine(center, center, width - (padding - paddingPoint), center - z, linePont);
        if (isText) {
            String text = "安全";
            temp = textPaint.measureText(text);
            // The label starts 20 pixels right of the marker, so it extends away from the chart.
            canvas.drawText(text, width - (padding - paddingPoint) + 20, (center - z + 10),
                    textPaint);
            p_AQ = new Point(width - (padding - paddingPoint) + 20, (center - z + 10));
        }

        // 画点
        x = center - padding;
        y = (float) (x / Math.cos(Math.PI / 10));
        z = (float) Math.sqrt(y * y - x * x);
        // Mirror of the escort axis on the right side, scaled by the safety score.
        pointAQ = new Point(center + (center - padding) * bean.getSafety() / 100,
                (center - z * bean.getSafety() / 100));
    }

    // 预判能力
    private void drawYuPan() {
        // The top axis needs no trigonometry: its marker sits straight above the center,
        // paddingPoint above the border.
        canvas.drawCircle(center, (padding - paddingPoint), mRadius, point);
        canvas.drawLine(center, center, center, padding - paddingPoint, linePont);
        if (isText) {
            String text = "预判";
            float temp = textPaint.measureText(text);
            canvas.drawText(text, center - temp / 2, padding - paddingPoint - 30, textPaint);
            // The label is centered above the marker and raised 30 pixels.
            p_YP = new Point(center - temp / 2, padding - paddingPoint - 30);
        }

        // 画点
        pointYP = new Point(center, center - (center - padding) * bean.getPrediction() / 100);

    }

    private void drawHorizontalLine() {
        // Lines fall at padding + space·(i+1) for i = 0 to 19; the last one lies on the far side
        // of the border.
        for (int i = 0; i < num; i++) {
            canvas.drawLine(padding, (i + 1) * space + padding, width - padding, (i + 1) * space
                    + padding, linePaint);
        }
    }

    private void drawVerticalLine() {
        // Vertical lines use the same spacing as the horizontal ones.
        for (int i = 0; i < num; i++) {
            canvas.drawLine((i + 1) * space + padding, padding, (i + 1) * space + padding, width
                    - padding, linePaint);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Only the width spec sets the size; the view is made square so one center value serves
        // both axes.
        width = w;
        center = w / 2;
        setMeasuredDimension(w, w);
    }

    public void drawSM(Context _context, DriveHabitsBean _bean, int _mRadius, int _padding,
            boolean _isText, OnTextClickListener _listener) {
        bean = _bean;
        mRadius = _mRadius;
        // For example, a radius of 5 gives markers 15 pixels outside the border.
        paddingPoint = _mRadius * 3;
        isText = _isText;
        listener = _listener;
        // Adds 10 to the caller's value before converting it through Tools.dp2px.
        padding = Tools.dp2px(_context, _padding + 10);
        // holder is non-null only after init, so it shows whether the surface callback is already
        // registered.
        if (holder != null) {
            canvas = holder.lockCanvas();
            drawSMT();
        } else {
            init();
        }
    }

    /**
     * Callbacks for taps on each of the five axis labels; each one receives the bean being shown.
     */
    public interface OnTextClickListener {
        void onEscortcar(DriveHabitsBean bean);

        void onPrediction(DriveHabitsBean bean);

        void onSafety(DriveHabitsBean bean);

        void onCivilization(DriveHabitsBean bean);

        void onControl(DriveHabitsBean bean);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Hit-testing needs labels turned on, a listener and all five recorded label positions;
        // otherwise the event goes straight to the default handling.
        if (!isText || listener == null || p_HC == null || p_YP == null || p_AQ == null
                || p_WM == null || p_CK == null) {
            result = super.onTouchEvent(event);
        } else {
            int actionIndex = event.getAction();
            switch (actionIndex) {
            case MotionEvent.ACTION_DOWN:
                float tempX = event.getX();
                float tempY = event.getY();
                // Each label's hit box uses a fixed size of 100 pixels: from 50 left to 150 right
                // of the recorded x, and from 50 above to 100 below the recorded y.
                float txtHeight = 100;
                // Boxes are tested in the order escort, prediction, safety, civilization, control;
                // where boxes overlap, only the first match fires.
                if ((tempX <= p_HC.getX() + txtHeight * 3 / 2)
                        && (tempX >= p_HC.getX() - txtHeight / 2)
                        && (tempY <= p_HC.getY() + txtHeight)
                        && (tempY >= p_HC.getY() - txtHeight / 2)) {
                    listener.onEscortcar(bean);
                } else if ((tempX <= p_YP.getX() + txtHeight * 3 / 2)
                        && (tempX >= p_YP.getX() - txtHeight / 2)
                        && (tempY <= p_YP.getY() + txtHeight)
                        && (tempY >= p_YP.getY() - txtHeight / 2)) {
                    listener.onPrediction(bean);
                } else if ((tempX <= p_AQ.getX() + txtHeight * 3 / 2)
                        && (tempX >= p_AQ.getX() - txtHeight / 2)
                        && (tempY <= p_AQ.getY() + txtHeight)
                        && (tempY >= p_AQ.getY() - txtHeight / 2)) {
                    listener.onSafety(bean);
                } else if ((tempX <= p_WM.getX() + txtHeight * 3 / 2)
                        && (tempX >= p_WM.getX() - txtHeight / 2)
                        && (tempY <= p_WM.getY() + txtHeight)
                        && (tempY >= p_WM.getY() - txtHeight / 2)) {
                    listener.onCivilization(bean);
                } else if ((tempX <= p_CK.getX() + txtHeight * 3 / 2)
                        && (tempX >= p_CK.getX() - txtHeight / 2)
                        && (tempY <= p_CK.getY() + txtHeight)
                        && (tempY >= p_CK.getY() - txtHeight / 2)) {
                    listener.onControl(bean);
                }
                break;
            }
            // Default handling runs for every event, whether or not a label was hit.
            result = super.onTouchEvent(event);
        }
        return result;
    }
}
