// Stand-in for the ComboSeekBar library's ComboSeekBar, written from this app's callers:
// the sb_camera_beautify bar of the beauty panel, driven by MakeupViewUtils (setAdapter,
// setSelection, setOnItemClickListener).
package com.infteh.comboseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * A line with one dot per labelled step. A tap or drag picks the nearest step; lifting the finger
 * tells the listener with onItemClick(null, this, position, position).
 */
public class ComboSeekBar extends View {
    private final List<String> mItems = new ArrayList<String>();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private int mSelection;
    private AdapterView.OnItemClickListener mListener;

    public ComboSeekBar(Context context) {
        this(context, null);
    }

    public ComboSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(2 * mDensity);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(14 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        mSelection = Math.max(0, Math.min(mSelection, mItems.size() - 1));
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        if (position >= 0 && position < mItems.size()) {
            mSelection = position;
            invalidate();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    private float dotRadius() {
        return 6 * mDensity;
    }

    private float stepX(int position) {
        float left = getPaddingLeft() + 3 * dotRadius();
        float right = getWidth() - getPaddingRight() - 3 * dotRadius();
        if (mItems.size() < 2) {
            return (left + right) / 2;
        }
        return left + position * (right - left) / (mItems.size() - 1);
    }

    private int nearestStep(float x) {
        int nearest = 0;
        for (int i = 1; i < mItems.size(); i++) {
            if (Math.abs(stepX(i) - x) < Math.abs(stepX(nearest) - x)) {
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getPaddingTop() + getPaddingBottom() + 4 * dotRadius() + 2 * mTextPaint.getTextSize());
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItems.isEmpty()) {
            return;
        }
        float lineY = getPaddingTop() + 2 * dotRadius();
        canvas.drawLine(stepX(0), lineY, stepX(mItems.size() - 1), lineY, mLinePaint);
        for (int i = 0; i < mItems.size(); i++) {
            float x = stepX(i);
            canvas.drawCircle(x, lineY, i == mSelection ? 2 * dotRadius() : dotRadius(), mLinePaint);
            canvas.drawText(mItems.get(i), x, lineY + 2 * dotRadius() + mTextPaint.getTextSize(), mTextPaint);
        }
    }

    /**
     * Touches are read straight off this plain View and snapped to the nearest step, unlike the
     * library's ComboSeekBar, which builds on SeekBar, so no SeekBar progress or thumb behaviour
     * exists in this stub.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mItems.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setSelection(nearestStep(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                setSelection(nearestStep(event.getX()));
                if (mListener != null) {
                    mListener.onItemClick(null, this, mSelection, mSelection);
                }
                return true;
            default:
                return true;
        }
    }
}
