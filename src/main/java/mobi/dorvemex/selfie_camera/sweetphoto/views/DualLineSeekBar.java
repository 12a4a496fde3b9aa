/*
 * A custom view holding a value between mMin and mMax, snapped to mStep, drawn as a white track
 * with an accent segment from the start value to the current value and a ringed nail at the value.
 * Touch down and move map the x position linearly onto the range and report each change; up or
 * cancel reports the final value. setSeekLength resets range and value, while setValue and reset
 * change the value without telling the listener.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobi.dorvemex.selfie_camera.sweetphoto.R;

/**
 * A horizontal slider: a line with a nail at the value, the part between the start and the value
 * marked in the accent colour. Dragging moves the value in steps between min and max.
 */
public class DualLineSeekBar extends View {
    public interface OnSeekChangeListener {
        void onSeekChanged(float value, float step);

        void onSeekStopped(float value, float step);
    }

    private float mMin = 0;
    private float mMax = 100;
    private float mStart = 0;
    private float mStep = 1;
    /**
     * mStart anchors the marked segment and need not equal mMin; e.g. a range of -50..50 with
     * start 0 marks outward from the middle.
     */
    private float mValue = 0;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mNailRadius;
    private final float mNailStroke;

    private OnSeekChangeListener mListener;

    public DualLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float lineWidth = getResources().getDimension(R.dimen.seekbar_line_width);
        mNailStroke = getResources().getDimension(R.dimen.seekbar_nail_stroke_width);
        // The nail radius is 8 dp converted to pixels.
        mNailRadius = 8 * getResources().getDisplayMetrics().density;
        int accent = getResources().getColor(R.color.colorAccent);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(lineWidth);
        mMarkPaint.setColor(accent);
        mMarkPaint.setStrokeWidth(lineWidth);
        mNailPaint.setColor(accent);
        mNailPaint.setStrokeWidth(mNailStroke);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    /**
     * Puts the value back on the start point.
     */
    public void reset() {
        mValue = mStart;
        invalidate();
    }

    /**
     * The value is set to start without snapping or clamping, and the listener is not called.
     */
    public void setSeekLength(float min, float max, float start, float step) {
        mMin = min;
        mMax = max;
        mStart = start;
        mStep = step;
        mValue = start;
        invalidate();
    }

    /**
     * Moves the nail without telling the listener; callers show the value they set themselves.
     */
    public void setValue(float value) {
        mValue = snap(value);
        invalidate();
    }

    private float snap(float value) {
        if (mStep > 0)
            value = mMin + Math.round((value - mMin) / mStep) * mStep;
        return Math.max(mMin, Math.min(mMax, value));
    }

    /**
     * The track ends are inset by the nail radius plus its stroke so the ring is drawn whole at
     * either extreme.
     */
    private float left() {
        return getPaddingLeft() + mNailRadius + mNailStroke;
    }

    private float right() {
        return getWidth() - getPaddingRight() - mNailRadius - mNailStroke;
    }

    /**
     * An empty or inverted range puts every value at the left end and avoids dividing by zero.
     */
    private float toX(float value) {
        if (mMax <= mMin)
            return left();
        // Example: left 20, right 220, range 0..100 and value 25 give 20 + 200 * 0.25 = 70.
        return left() + (right() - left()) * (value - mMin) / (mMax - mMin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the nail's diameter plus its stroke on each side, plus vertical padding;
        // the width takes what the parent offers.
        int height = (int) (2 * (mNailRadius + mNailStroke)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = toX(mValue);
        canvas.drawLine(left(), y, right(), y, mLinePaint);
        // When the value lies below the start, this segment simply runs leftward.
        canvas.drawLine(toX(mStart), y, x, y, mMarkPaint);
        // One paint is used twice: a white fill hides the track under the nail, then the accent
        // ring is drawn over it; style and colour are set again on every draw.
        mNailPaint.setStyle(Paint.Style.FILL);
        mNailPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, mNailRadius, mNailPaint);
        mNailPaint.setStyle(Paint.Style.STROKE);
        mNailPaint.setColor(mMarkPaint.getColor());
        canvas.drawCircle(x, y, mNailRadius, mNailPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: a tap moves the nail too
            case MotionEvent.ACTION_MOVE:
                float width = right() - left();
                // Touches beyond either end give ratios outside 0..1, which snap clamps. Example:
                // width 200, touch 150 px right of left(), range 0..100, step 1 gives 75.
                float ratio = width > 0 ? (event.getX() - left()) / width : 0;
                float value = snap(mMin + ratio * (mMax - mMin));
                // The listener is called only when the snapped value changes, so movement within
                // one step is silent.
                if (value != mValue) {
                    mValue = value;
                    invalidate();
                    if (mListener != null)
                        mListener.onSeekChanged(mValue, mStep);
                }
                return true;
            // onSeekStopped fires on every release or cancel, even when the value did not change.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null)
                    mListener.onSeekStopped(mValue, mStep);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
