/*
 * Countdown dial that fills a circle as wide as the view and prints the remaining whole seconds at
 * its centre. A driver such as CountdownController passes elapsed seconds to setProgress, which
 * updates the text and redraws. initialize must run before the first draw, because onDraw uses the
 * paints that only initPaints creates. Colours and text size are read into those paints when
 * initialize runs, so fields set after that do not show until it runs again.
 */
package com.brivono.livenesslibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleTimeView
        extends View
        implements TimerView
{
    /**
     * Pixels per dp, used by readAttributes to scale sizes.
     */
    private final float density = getResources().getDisplayMetrics().density;

    private Paint circlePaint;
    private Paint textPaint;
    private RectF bounds = new RectF();
    private int trackColor;
    private int trackAlpha = 175;
    private int startAngle = -90;
    private int sweepAngle = 360;
    public int duration = DEFAULT_DURATION;
    public float textSize = DEFAULT_TEXT_SIZE;
    public int fillColor;
    public int textColor;
    public CircleTimeView(Context context)
    {
        super(context);
        initAttributes(null, 0);
    }

    public CircleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public CircleTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    private static final int DEFAULT_STROKE_WIDTH = 7;
    private static final int DEFAULT_DURATION = 9;
    private static final int DEFAULT_TEXT_SIZE = 20;
    private static final int DEFAULT_FILL_COLOR = Color.argb(235, 74, 138, 255);
    private static final int DEFAULT_TEXT_COLOR = Color.argb(255, 255, 255, 255);
    private static final int DEFAULT_TRACK_COLOR = Color.argb(0, 255, 255, 255);
    public float strokeWidth = DEFAULT_STROKE_WIDTH;
    private void initAttributes(AttributeSet attrs, int defStyle) { }

    private String text = "";
    /**
     * Reads indices 0 to 5 of the typed array. Sizes are scaled by density and truncated, so a
     * stroke of 7 at density 2 becomes 14 px. A colour changes only when its string is present,
     * and a string Color.parseColor rejects falls back to the default. trackAlpha is taken from
     * whatever trackColor ends up as.
     */
    private void readAttributes(TypedArray attrArray) {

        strokeWidth = (int)(attrArray.getInt(0, DEFAULT_STROKE_WIDTH) * this.density);
        this.duration = attrArray.getInt(2, DEFAULT_DURATION);

        this.textSize = (int)(attrArray.getInt(3, DEFAULT_TEXT_SIZE) * this.density);
        String tempColor = attrArray.getString(1);

        if (tempColor != null) {
            try {
                this.fillColor = Color.parseColor(tempColor);
            } catch (IllegalArgumentException ex) {
                this.fillColor = DEFAULT_FILL_COLOR;
            }
        }
        tempColor = attrArray.getString(4);
        if (tempColor != null) {
            try {
                this.textColor = Color.parseColor(tempColor);
            } catch (IllegalArgumentException ex) {
                this.textColor = DEFAULT_TEXT_COLOR;
            }
        }
        tempColor = attrArray.getString(5);

        if (tempColor != null) {
            try {
                this.trackColor = Color.parseColor(tempColor);
            } catch (IllegalArgumentException ex) {
                this.trackColor = DEFAULT_TRACK_COLOR;
            }
        }
        this.trackAlpha = Color.alpha(this.trackColor);
    }

    public void initialize() {
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are recomputed on each draw so that they follow the current view size.
        updateBounds();

        // The radius is half the width, and the centre y uses integer division of the height.
        canvas.drawCircle(getWidth() / 2f,
                getHeight() / 2,
                getWidth() / 2f,
                circlePaint);

        Rect rect = new Rect();
        // Measures the text so the next call can centre it. For a 100 px wide view and text 20 px
        // wide, x = 50 - 10 = 40. The baseline is set half the text height below the middle.
        textPaint.getTextBounds(text, 0, text.length(), rect);

        canvas.drawText(text,
                getWidth()/2f-(rect.width()/2f),
                getHeight()/2 + rect.height() / 2,
                textPaint);
    }

    /**
     * Captures fillColor, textColor, strokeWidth and textSize as they are at this moment.
     */
    private void initPaints() {

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(this.fillColor);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(this.textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
    }

    private void updateBounds() {
        bounds.top = strokeWidth;
        bounds.left = strokeWidth;
        bounds.bottom = getHeight() - strokeWidth;
        bounds.right = getWidth() - strokeWidth;
    }

    public void setDuration(int time) {
        this.duration = time;
    }

    public void setProgress(float currentTime) {
        // With duration 9 and currentTime 3.4, the sweep is (5.6 / 9) * 360, truncated to 224, and
        // the text is "5". Past the duration the sweep is 0: at 9.5 the text is "0", and at 10.2
        // it is "-1".
        sweepAngle = (int)(currentTime > duration ? 0.0f : ((duration - currentTime) / duration) * 360f);
        text = String.valueOf((int)(duration - currentTime));
        invalidate();
    }

    public void hide() {
        // GONE also removes the view from layout, unlike INVISIBLE.
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public int getDuration() {
        return duration;
    }
}
