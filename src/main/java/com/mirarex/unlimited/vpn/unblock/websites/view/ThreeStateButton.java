/*
 * Draws a round button in one of three looks, chosen by setPassive, setActive or setIndeterminate.
 * Each setter stores the state and calls invalidate. The drawing is concentric rings around a
 * filled disc, with an indicator arc open at the top and a short vertical line through the gap.
 * onMeasure picks a square size from the measure specs and padding and derives every rectangle,
 * stroke width and the arc's sweep from it, so onDraw relies on measurement having run. Each draw
 * clears a reused off-screen ARGB bitmap, paints the current state into it and copies it to the
 * view's canvas. The constructor reads the active color from XML attributes and builds all the
 * paints once.
 */
package com.mirarex.unlimited.vpn.unblock.websites.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mirarex.unlimited.vpn.unblock.websites.R;

/**
 * A button view that has three states.
 */
public class ThreeStateButton extends View {

    private enum State { PASSIVE, ACTIVE, INDETERMINATE }

    /**
     * Outer ring bounds, inset by half the outer stroke so the whole stroke stays inside the
     * square.
     */
    private RectF outerRect;
    /**
     * Bounds of the white ring that sits just inside the outer ring.
     */
    private RectF middleRect;
    /**
     * Bounds of the filled disc inside the white ring; fill paints drawn over this rectangle give
     * a solid circle.
     */
    private RectF innerRect;
    /**
     * Square centred on the view, 1.3 inner-stroke widths from centre to each side, holding the
     * indicator arc.
     */
    private RectF indicatorRect;
    private float indicatorStroke;
    /**
     * Degrees left open on each side of the top of the indicator arc, so its gap spans twice this
     * value.
     */
    private float indicatorSweep;
    private Paint activeStrokePaint;
    private Paint passiveStrokePaint;
    private Paint innerStrokePaint;
    private Paint activeFillPaint;
    private Paint passiveFillPaint;
    private Paint passiveIndicatorPaint;
    private Paint activeIndicatorPaint;
    /**
     * The screen's shorter side in pixels, used to cap the size when the parent gives an AT_MOST
     * limit.
     */
    private int minSize;
    /**
     * 40dp in pixels, used when the parent leaves a dimension unspecified; at density 2 it is 80
     * pixels.
     */
    private int defaultSize;
    private Paint bitmapPaint = new Paint();
    /**
     * Off-screen buffer that onDraw recreates whenever the view's size differs from it.
     */
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    /**
     * A new button shows the passive look until a setter is called.
     */
    private State state = State.PASSIVE;

    /**
     * Creates a new ThreeStateButton with the specified context and attributes.
     * @param context the context
     * @param attrs the attributes
     */
    public ThreeStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int activeOuterColor = Color.BLACK;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThreeStateButton, 0, 0);
        try {
            // Black is used when the attribute is absent.
            activeOuterColor = a.getColor(R.styleable.ThreeStateButton_activeOuterColor, activeOuterColor);
        }
        finally {
            // Recycling in finally returns the TypedArray even if reading the color throws.
            a.recycle();
        }
        int passiveFillColor = Color.parseColor("#F5F5F5");
        int passiveOuterColor = Color.parseColor("#AEB0B3");
        minSize = Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        activeStrokePaint = new Paint();
        activeStrokePaint.setStyle(Paint.Style.STROKE);
        activeStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        activeStrokePaint.setColor(activeOuterColor);
        activeStrokePaint.setAntiAlias(true);
        activeStrokePaint.setDither(true);
        passiveStrokePaint = new Paint();
        passiveStrokePaint.setStyle(Paint.Style.STROKE);
        passiveStrokePaint.setColor(passiveOuterColor);
        passiveStrokePaint.setAntiAlias(true);
        passiveStrokePaint.setDither(true);
        innerStrokePaint = new Paint();
        innerStrokePaint.setStyle(Paint.Style.STROKE);
        innerStrokePaint.setColor(Color.WHITE);
        innerStrokePaint.setAntiAlias(true);
        innerStrokePaint.setDither(true);
        activeFillPaint = new Paint();
        activeFillPaint.setStyle(Paint.Style.FILL);
        activeFillPaint.setColor(activeOuterColor);
        activeFillPaint.setAntiAlias(true);
        activeFillPaint.setDither(true);
        passiveFillPaint = new Paint();
        passiveFillPaint.setStyle(Paint.Style.FILL);
        passiveFillPaint.setColor(passiveFillColor);
        passiveFillPaint.setAntiAlias(true);
        passiveFillPaint.setDither(true);
        passiveIndicatorPaint = new Paint();
        passiveIndicatorPaint.setStyle(Paint.Style.STROKE);
        passiveIndicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        passiveIndicatorPaint.setColor(passiveOuterColor);
        passiveIndicatorPaint.setAntiAlias(true);
        passiveIndicatorPaint.setDither(true);
        activeIndicatorPaint = new Paint();
        activeIndicatorPaint.setStyle(Paint.Style.STROKE);
        activeIndicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        activeIndicatorPaint.setColor(Color.WHITE);
        activeIndicatorPaint.setAntiAlias(true);
        activeIndicatorPaint.setDither(true);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = defaultSize;
        int height = defaultSize;
        // UNSPECIFIED falls to the empty default and keeps defaultSize.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                // A generous AT_MOST limit is still capped at the screen's shorter side.
                width = Math.min(minSize, widthSize);
                break;
            default:
        }
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(minSize, heightSize);
                break;
            default:
        }
        int xPadding = getPaddingLeft() + getPaddingRight();
        int yPadding = getPaddingTop() + getPaddingBottom();
        int innerWidth = width - xPadding;
        int innerHeight = height - yPadding;
        // Shrinks the larger side so the content area becomes square: a 200x120 spec with no
        // padding gives innerWidth 200, which is not less than 120, so width becomes 120.
        if (innerWidth < innerHeight) {
            height = innerWidth + yPadding;
        }
        else {
            width = innerHeight + xPadding;
        }
        innerWidth = width - xPadding;
        innerHeight = height - yPadding;
        int size = Math.min(innerWidth, innerHeight);
        // Integer division happens before the float conversion, and half the total padding is used
        // on each side, so the circle is centred in the view rather than in the padded area.
        float padding = (width - size) / 2;
        float vertPadding = (height - size) / 2;
        // All strokes scale with size: at size 120 the outer stroke is 3, the white ring 12 and
        // the indicator 4.8 pixels.
        float strokeWidth = size / 40f;
        activeStrokePaint.setStrokeWidth(strokeWidth);
        passiveStrokePaint.setStrokeWidth(strokeWidth);
        // With size 120 and no padding this runs from 1.5 to 118.5, and the rectangles below
        // shrink to 9..111 for the white ring and 15..105 for the disc.
        outerRect = new RectF(padding + strokeWidth / 2, vertPadding + strokeWidth / 2,
                width - padding - strokeWidth / 2, height - vertPadding - strokeWidth / 2);
        float innerStrokeWidth = size / 10f;
        innerStrokePaint.setStrokeWidth(innerStrokeWidth);
        middleRect = new RectF(outerRect.left + strokeWidth / 2 + innerStrokeWidth / 2,
                outerRect.top + strokeWidth / 2 + innerStrokeWidth / 2,
                outerRect.right - strokeWidth / 2 - innerStrokeWidth / 2,
                outerRect.bottom - strokeWidth / 2 - innerStrokeWidth / 2);
        innerRect = new RectF(middleRect.left + innerStrokeWidth / 2,
                middleRect.top + innerStrokeWidth / 2,
                middleRect.right - innerStrokeWidth / 2,
                middleRect.bottom - innerStrokeWidth / 2);
        indicatorStroke = innerStrokeWidth / 2.5f;
        activeIndicatorPaint.setStrokeWidth(indicatorStroke);
        passiveIndicatorPaint.setStrokeWidth(indicatorStroke);
        // Scales with the indicator stroke relative to the ring size; at size 120 this is 3456 /
        // 98.02, about 35.3 degrees.
        indicatorSweep = 2.0f * indicatorStroke * 360 / (8.16814f * innerStrokeWidth);
        // At size 120 the centre is 60, so the square runs from 44.4 to 75.6 on both axes.
        indicatorRect = new RectF(width / 2 - innerStrokeWidth * 1.3f,
                height / 2 - innerStrokeWidth * 1.3f,
                width / 2 + innerStrokeWidth * 1.3f,
                height / 2 + innerStrokeWidth * 1.3f);
        setMeasuredDimension(width, height);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Allocated on the first draw at the size the view has then, and reused until that size
        // changes.
        if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
        // The bitmap is reused, so it is cleared first or the previous state's pixels would show
        // through.
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        switch (state) {
            case PASSIVE:
                drawPassiveState(bitmapCanvas);
                break;
            case ACTIVE:
                drawActiveState(bitmapCanvas);
                break;
            case INDETERMINATE:
                drawIndeterminateState(bitmapCanvas);
                break;
            default:
        }
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }

    /**
     * Active look: outer ring and disc in the active color, with the indicator drawn in white over
     * the disc.
     */
    private void drawActiveState(Canvas canvas) {
        canvas.drawArc(outerRect, 0, 360, false, activeStrokePaint);
        canvas.drawArc(middleRect, 0, 360, false, innerStrokePaint);
        canvas.drawArc(innerRect, 0, 360, false, activeFillPaint);
        // Starting at sweep minus 90 degrees and spanning 360 minus twice the sweep leaves a gap
        // centred at the top; at 35.3 degrees the arc starts at -54.7 and spans 289.4 degrees.
        canvas.drawArc(indicatorRect, indicatorSweep - 90, 360 - indicatorSweep * 2, false,
                activeIndicatorPaint);
        // Vertical line from 0.7 strokes above the centre up to 0.2 strokes past the arc's top
        // edge, through the gap; at size 120 it runs from y 56.64 to 43.44.
        canvas.drawLine(getWidth() / 2f, getHeight() / 2f - indicatorStroke * 0.7f,
                getWidth() / 2f, indicatorRect.top - indicatorStroke * 0.2f,
                activeIndicatorPaint);
    }

    /**
     * Passive look: grey outer ring, light grey disc and grey indicator.
     */
    private void drawPassiveState(Canvas canvas) {
        canvas.drawArc(outerRect, 0, 360, false, passiveStrokePaint);
        canvas.drawArc(middleRect, 0, 360, false, innerStrokePaint);
        canvas.drawArc(innerRect, 0, 360, false, passiveFillPaint);
        canvas.drawArc(indicatorRect, indicatorSweep - 90, 360 - indicatorSweep * 2, false,
                passiveIndicatorPaint);
        canvas.drawLine(getWidth() / 2f, getHeight() / 2f - indicatorStroke * 0.7f,
                getWidth() / 2f, indicatorRect.top - indicatorStroke * 0.2f,
                passiveIndicatorPaint);
    }

    /**
     * Indeterminate look mixes the two: the active-colored outer ring around the passive disc and
     * indicator.
     */
    private void drawIndeterminateState(Canvas canvas) {
        canvas.drawArc(outerRect, 0, 360, false, activeStrokePaint);
        canvas.drawArc(middleRect, 0, 360, false, innerStrokePaint);
        canvas.drawArc(innerRect, 0, 360, false, passiveFillPaint);
        canvas.drawArc(indicatorRect, indicatorSweep - 90, 360 - indicatorSweep * 2, false,
                passiveIndicatorPaint);
        canvas.drawLine(getWidth() / 2f, getHeight() / 2f - indicatorStroke * 0.7f,
                getWidth() / 2f, indicatorRect.top - indicatorStroke * 0.2f,
                passiveIndicatorPaint);
    }

    /**
     * Each setter only changes the state; sizes from onMeasure are untouched, and invalidate
     * schedules onDraw.
     */
    public void setActive() {
        state = State.ACTIVE;
        invalidate();
    }

    public void setPassive() {
        state = State.PASSIVE;
        invalidate();
    }

    public void setIndeterminate() {
        state = State.INDETERMINATE;
        invalidate();
    }
}
