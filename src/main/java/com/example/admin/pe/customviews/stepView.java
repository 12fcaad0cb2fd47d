/*
 * Draws one step of a vertical step list: a grey connecting line at x = 18dp, then a filled circle
 * over it, then an optional tick image inside the circle. The line's span depends on position, and
 * the circle colour and tick come from XML attributes or the setters, each of which triggers a
 * redraw.
 */
package com.example.admin.pe.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.example.admin.pe.R;

public class stepView extends View {

    /**
     * Shared by the line, the circle and the bitmap. Colour is reset before each use, but style,
     * anti-alias, filter and dither stay on the paint into later draws.
     */
    private Paint circlePaint;
    private Context _context;
    private int circleCol;
    private boolean indicator;
    /**
     * Only "0" and "L" are checked in onDraw; any other value, null included, gives the
     * full-height line.
     */
    private String position;
    private String circleText;

    /* To Create object of this class and to use it as custom view in xml. */
    public stepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        circlePaint = new Paint();

        // Missing attributes give colour 0 (transparent), no tick and a null position.
        TypedArray a = _context.getTheme().obtainStyledAttributes(attrs, R.styleable.StepView, 0, 0);
        try {
            position = a.getString(R.styleable.StepView_position);
            circleCol = a.getInteger(R.styleable.StepView_circleColor, 0);
            indicator = a.getBoolean(R.styleable.StepView_indicator, false);
        } finally {
            a.recycle();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
       /* To Draw the connecting line*/
        circlePaint.setStrokeWidth(5);
        circlePaint.setColor(Color.parseColor("#696969"));
        // The circle is drawn afterwards and covers 22–46dp vertically. So "0" shows the line only
        // below the circle (40–70dp), "L" only above it (0–30dp), and any other value runs 0–70dp
        // through it.
        if ("0".equals(position)) {
            canvas.drawLine(dipToPixels(_context, 18), (dipToPixels(_context, 40)), dipToPixels(_context, 18), (dipToPixels(_context, 70)), circlePaint);
        } else if ("L".equals(position)) {
            canvas.drawLine(dipToPixels(_context, 18), 0, dipToPixels(_context, 18), (dipToPixels(_context, 30)), circlePaint);
        } else {
            canvas.drawLine(dipToPixels(_context, 18), 0, dipToPixels(_context, 18), (dipToPixels(_context, 70)), circlePaint);
        }
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setAntiAlias(true);

        circlePaint.setColor(circleCol);
        // Centre (18, 34)dp with radius 12dp, so the circle spans 6–30dp across and 22–46dp down.
        canvas.drawCircle(dipToPixels(_context, 18), (dipToPixels(_context, 34)), dipToPixels(_context, 12), circlePaint);

        /* To Draw tick mark in Circle*/
        int w=(int)dipToPixels(_context,15);
        int h= (int)dipToPixels(_context,15);
        if (indicator) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.verificationd);

            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            circlePaint.setFilterBitmap(true);
            circlePaint.setDither(true);
            canvas.drawBitmap(scaled, dipToPixels(_context, 10), (dipToPixels(_context, 27)), circlePaint);
        }
    }

    /**
     * Scales by screen density; for example, 18dp becomes 36px at density 2.0.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /* To get the value of variable.*/
    public int getCircleColor() {
        return circleCol;
    }
    public String getposition(){
        return position;
    }

    public String getLabelText() {
        return circleText;
    }
    public boolean getIndicator(){
        return indicator;
    }

    /* To set the value of variable.*/
    public void setCircleColor(final int col) {
        // invalidate makes onDraw run again with the new value.
        circleCol = col;
        invalidate();
        requestLayout();
    }
    public void setPosition(final String position) {
        this.position = position;
        invalidate();
        requestLayout();
    }
    public void setLabelText(final String txt) {
        circleText = txt;
        invalidate();
        requestLayout();
    }
    public void setIndicator(final boolean ind) {
        indicator = ind;
        invalidate();
        requestLayout();


    }
}
