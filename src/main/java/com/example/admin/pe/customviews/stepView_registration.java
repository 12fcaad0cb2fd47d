/*
 * Draws a horizontal three-step progress bar: three circles, 20dp from the left edge, near the
 * centre and 20dp from the right edge, joined by two lines along the vertical middle and labelled
 * n1, n2 and n3. For stage N, the first N circles and the line between them use circleFill, and
 * later shapes use lineFill. Labels up to N use lineFill and the rest are grey. The single Paint p
 * carries a shadow that is turned off around each label and restored afterwards, so only shapes
 * are shadowed.
 */
package com.example.admin.pe.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.example.admin.pe.R;

public class stepView_registration extends View {

    private Paint p;
    private Context _context;
    private int circleFill;
    private int lineFill;
    private String n1;
    private String n2;
    private String n3;
    private String stage;
    private String circleText;
    /**
     * Stored and returned by its getter and setter; onDraw does not read it.
     */
    private boolean  screenSizeAbove4 = true;


    public stepView_registration(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        p = new Paint();

        // A missing stage leaves it null, and onDraw then throws on stage.equals.
        TypedArray a = _context.getTheme().obtainStyledAttributes(attrs, R.styleable.stepView_registration, 0, 0);
        try {
            stage = a.getString(R.styleable.stepView_registration_stage);
            n1 = a.getString(R.styleable.stepView_registration_n1);
            n2 = a.getString(R.styleable.stepView_registration_n2);
            n3 = a.getString(R.styleable.stepView_registration_n3);
            circleFill = a.getInteger(R.styleable.stepView_registration_circleFill, 0);
            lineFill = a.getInteger(R.styleable.stepView_registration_lineFill, 0);

        } finally {
            a.recycle();
        }
        // A 5px blur with no offset in translucent black. Paint shadow layers on shapes other than
        // text need software rendering on many Android versions, hence the software layer.
        p.setShadowLayer(5,0,0, Color.parseColor("#60000000"));
        setLayerType(View.LAYER_TYPE_SOFTWARE, p);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses the measured size, which is 0 before layout. Integer division rounds the vertical
        // centre down, so height 101 gives y = 50.
        int ScreenWidth = this.getMeasuredWidth(), ScreenHeight = this.getMeasuredHeight();

        p.setStrokeWidth(5);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setAntiAlias(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, p);

        //To Draw Text in center of Circle
        p.setTextAlign(Paint.Align.CENTER);
        // Size is in pixels, not dp. Baselines at circleStarty + 10 put the 30px glyphs roughly
        // centred in each circle.
        p.setTextSize(30);


        p.setColor(circleFill);
        // Worked example at density 2.0 with width 600px: radius 30, first circle at x 40, first
        // line from 72 to centerWidth 270, middle circle centred at 295 (265–325), second line
        // from 328 to 560, and last circle centred at 560.
        float circleStartx = dipToPixels(_context, 20);
        float circleStarty = ScreenHeight / 2;
        float circleRadius = dipToPixels(_context, 15);
        float lineStartx = circleRadius * 2 + dipToPixels(_context, 6);
        float lineStarty = ScreenHeight / 2;
        float centerWidth = ScreenWidth / 2 - circleRadius;
        float centerHeight = ScreenHeight / 2;
        float EndPointx = ScreenWidth - dipToPixels(_context, 20);
        float EndPointy = ScreenHeight / 2;

        /* To Draw Line and Circle. */
        if (stage.equals("1")) {
            canvas.drawCircle(circleStartx, circleStarty, circleRadius, p);

            // Width 1 keeps FILL_AND_STROKE from thickening the glyphs; width 5 is restored for
            // the lines that follow.
            p.setStrokeWidth(1);
            p.setColor(lineFill);
            p.setShadowLayer(0,0,0,0);
            canvas.drawText(n1, circleStartx, circleStarty + 10, p);
            p.setShadowLayer(5,0,0, Color.parseColor("#60000000"));

            p.setStrokeWidth(5);
            // A two-point path, so the loop adds a single lineTo.
            Pt[] pts = new Pt[2];
            pts[0] = new Pt(lineStartx, lineStarty);
            pts[1] = new Pt(centerWidth, centerHeight);

            Path myPath = new Path();
            myPath.moveTo(pts[0].x, pts[0].y);
            for (int i = 1; i < pts.length; i++) {
                myPath.lineTo(pts[i].x, pts[i].y);
            }
            canvas.drawPath(myPath, p);

            //To draw second Circle
            canvas.drawCircle(centerWidth + 25, ScreenHeight / 2, circleRadius, p);

            p.setColor(lineFill);
            Pt[] pts1 = new Pt[2];
            // Starts 28px plus one radius past centerWidth, which is 3px beyond the middle
            // circle's right edge.
            pts1[0] = new Pt(centerWidth + 28 + circleRadius, centerHeight);
            pts1[1] = new Pt(EndPointx, EndPointy);

            Path myPath1 = new Path();
            myPath1.moveTo(pts1[0].x, pts1[0].y);
            for (int i = 1; i < pts1.length; i++) {
                myPath1.lineTo(pts1[i].x, pts1[i].y);
            }
            canvas.drawPath(myPath1, p);

            //To draw last Circle
            canvas.drawCircle(pts1[pts1.length - 1].x, ScreenHeight / 2, circleRadius, p);

            // Labels of steps not yet reached are grey.
            p.setColor(Color.parseColor("#696969"));
            p.setStrokeWidth(1);
            p.setShadowLayer(0,0,0,0);
            canvas.drawText(n2, pts[pts.length - 1].x + 25, circleStarty + 10, p);
            canvas.drawText(n3, pts1[pts1.length - 1].x, circleStarty + 10, p);
            p.setShadowLayer(5,0,0, Color.parseColor("#60000000"));}


        else if (stage.equals("2")) {
            // Stage 2: the first circle, the first line and the middle circle stay circleFill; the
            // colour changes to lineFill only after them.
            canvas.drawCircle(circleStartx, circleStarty, circleRadius, p);

            Pt[] pts = new Pt[2];
            pts[0] = new Pt(lineStartx, lineStarty);
            pts[1] = new Pt(centerWidth, centerHeight);

            Path myPath = new Path();
            myPath.moveTo(pts[0].x, pts[0].y);
            for (int i = 1; i < pts.length; i++) {
                myPath.lineTo(pts[i].x, pts[i].y);
            }
            canvas.drawPath(myPath, p);

            //To draw second Circle
            canvas.drawCircle(centerWidth + 25, ScreenHeight / 2, circleRadius, p);

            // n1 and n2 use lineFill, and that colour carries on to the second line and the last
            // circle.
            p.setStrokeWidth(1);
            p.setColor(lineFill);
            p.setShadowLayer(0,0,0,0);
            canvas.drawText(n1, circleStartx, circleStarty + 10, p);
            canvas.drawText(n2, pts[pts.length - 1].x + 25, circleStarty + 10, p);
            p.setShadowLayer(5,0,0, Color.parseColor("#60000000"));

            p.setStrokeWidth(5);
            Pt[] pts1 = new Pt[2];
            pts1[0] = new Pt(centerWidth + 28 + circleRadius, centerHeight);
            pts1[1] = new Pt(EndPointx, EndPointy);

            Path myPath1 = new Path();
            myPath1.moveTo(pts1[0].x, pts1[0].y);
            for (int i = 1; i < pts1.length; i++) {
                myPath1.lineTo(pts1[i].x, pts1[i].y);
            }
            canvas.drawPath(myPath1, p);

            //To draw last Circle
            canvas.drawCircle(pts1[pts1.length - 1].x, ScreenHeight / 2, circleRadius, p);

            p.setColor(Color.parseColor("#696969"));
            p.setStrokeWidth(1);
            p.setShadowLayer(0,0,0,0);

            canvas.drawText(n3, pts1[pts1.length - 1].x, circleStarty + 10, p);
            p.setShadowLayer(5,0,0, Color.parseColor("#60000000"));}


        else if (stage.equals("3")) {
            // Stage 3: every shape keeps circleFill because the colour changes only after the last
            // circle.
            canvas.drawCircle(circleStartx, circleStarty, circleRadius, p);

            Pt[] pts = new Pt[2];
            pts[0] = new Pt(lineStartx, lineStarty);
            pts[1] = new Pt(centerWidth, centerHeight);

            Path myPath = new Path();
            myPath.moveTo(pts[0].x, pts[0].y);
            for (int i = 1; i < pts.length; i++) {
                myPath.lineTo(pts[i].x, pts[i].y);
            }
            canvas.drawPath(myPath, p);

            //To draw second Circle
            canvas.drawCircle(centerWidth + 25, ScreenHeight / 2, circleRadius, p);

            Pt[] pts1 = new Pt[2];
            pts1[0] = new Pt(centerWidth + 28 + circleRadius, centerHeight);
            pts1[1] = new Pt(EndPointx, EndPointy);

            Path myPath1 = new Path();
            myPath1.moveTo(pts1[0].x, pts1[0].y);
            for (int i = 1; i < pts1.length; i++) {
                myPath1.lineTo(pts1[i].x, pts1[i].y);
            }
            canvas.drawPath(myPath1, p);

            //To draw last Circle
            canvas.drawCircle(pts1[pts1.length - 1].x, ScreenHeight / 2, circleRadius, p);

            // All three labels use lineFill; no grey is used at this stage.
            p.setStrokeWidth(1);
            p.setColor(lineFill);
            p.setShadowLayer(0,0,0,0);

            canvas.drawText(n1, circleStartx, circleStarty + 10, p);
            canvas.drawText(n2, pts[pts.length - 1].x + 25, circleStarty + 10, p);
            canvas.drawText(n3, pts1[pts1.length - 1].x, circleStarty + 10, p);
            p.setShadowLayer(5,0,0, Color.parseColor("#60000000"));}
    }


    /* To convert dp into pixels. */
    public static float dipToPixels(Context context, float dipValue) {
        // Converts dp to pixels using the current display density, the same conversion stepView
        // uses.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /* To get the value of variable.*/
    public int getCircleColor() {
        return circleFill;
    }

    /**
     * Returns stage, the same field setPosition writes.
     */
    public String getposition() {
        return stage;
    }

    public Boolean getscreensize() {
        return screenSizeAbove4;
    }

     public String getLabelText() {
        return circleText;
    }

    /* To set the value of variable.*/
    public void setCircleColor(final int col) {
        // Each setter stores its value and calls invalidate so the bar is redrawn.
        circleFill = col;
        invalidate();
        requestLayout();
    }

    public void setPosition(final String stage) {
        this.stage = stage;
        invalidate();
        requestLayout();
    }

    public void setLabelText(final String txt) {
        circleText = txt;
        invalidate();
        requestLayout();
    }

    public void setScreenSizeAbove4(final boolean screenSizeAbove4) {
        this.screenSizeAbove4 = screenSizeAbove4;
        invalidate();
        requestLayout();
    }

    /**
     * An x/y pair used to build the two-point line paths in onDraw.
     */
    class Pt {
        float x;
        float y;

        Pt(float x1, float y1) {
            this.x = x1;
            this.y = y1;
        }
    }
}
