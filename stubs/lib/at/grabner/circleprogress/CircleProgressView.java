/*
 * Stand-in for the CircleProgressView of the at.grabner circleprogress library, which Maven Central
 * does not serve. It is not that library: it has only the members this app calls (the two
 * constructors, setValue, setText) and draws the value as an arc over a ring, with the text in
 * the middle.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private final float maxValue = 100f;
    private float currentValue = 0f;
    private String text;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(4 * density);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * density);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.BLUE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.BLACK);
    }

    /**
     * Sets the value shown by the arc, kept between 0 and the maximum of 100.
     */
    public void setValue(float value) {
        currentValue = Math.max(0f, Math.min(maxValue, value));
        invalidate();
    }

    /**
     * Sets the text drawn in the middle; until it is set, the value is drawn as a whole number.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = rimPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        circleBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        canvas.drawArc(circleBounds, -90, 360 * currentValue / maxValue, false, barPaint);

        String shown = text != null ? text : String.valueOf(Math.round(currentValue));
        float baseline = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(shown, circleBounds.centerX(), baseline, textPaint);
    }
}
