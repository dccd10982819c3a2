// Stand-in for MPAndroidChart 1.7.4's LineChart (not served anywhere): a View that draws its
// LineData's limit lines and first data set as a line, with the min and max y labels. Only the
// members the app calls; the look settings (border, grid, legend, gestures, animation) are
// accepted and not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;

public class LineChart extends View {

    private LineData mData;
    private float mYMin;
    private float mYMax;
    private boolean mStartAtZero = true;

    private final XLabels mXLabels = new XLabels();
    private final YLabels mYLabels = new YLabels();

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /** Recomputes the y range from the data; call after changing the data. */
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mYMin = mData.getYMin();
        mYMax = mData.getYMax();
        if (mStartAtZero) {
            mYMin = Math.min(mYMin, 0f);
            mYMax = Math.max(mYMax, 0f);
        }
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
        notifyDataSetChanged();
    }

    public void setDescription(String description) {
    }

    public void setDrawBorder(boolean enabled) {
    }

    public void setDrawYValues(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawXLabels(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawLegend(boolean enabled) {
    }

    /**
     * The duration is ignored and the chart is only redrawn at once, where the library animates
     * the x axis over the given milliseconds.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public XLabels getXLabels() {
        return mXLabels;
    }

    public YLabels getYLabels() {
        return mYLabels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float textSize = mTextPaint.getTextSize();
        String maxLabel = mYLabels.format(mYMax);
        String minLabel = mYLabels.format(mYMin);
        float left = Math.max(mTextPaint.measureText(maxLabel), mTextPaint.measureText(minLabel)) + textSize;
        float right = getWidth() - textSize / 2;
        float top = textSize;
        float bottom = getHeight() - textSize / 2;
        if (right <= left || bottom <= top) {
            return;
        }

        for (LimitLine line : mData.getLimitLines()) {
            float y = toY(line.getLimit(), top, bottom);
            mLinePaint.setColor(line.getLineColor());
            mLinePaint.setStrokeWidth(line.getLineWidth());
            canvas.drawLine(left, y, right, y, mLinePaint);
        }

        if (mData.getDataSetCount() > 0) {
            ArrayList<Entry> entries = mData.getDataSetByIndex(0).getYVals();
            int count = mData.getXVals().size();
            for (Entry e : entries) {
                count = Math.max(count, e.getXIndex() + 1);
            }
            float step = count > 1 ? (right - left) / (count - 1) : 0;
            mPath.reset();
            for (int i = 0; i < entries.size(); i++) {
                float x = left + entries.get(i).getXIndex() * step;
                float y = toY(entries.get(i).getVal(), top, bottom);
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mLinePaint.setColor(mData.getDataSetByIndex(0).getColor());
            mLinePaint.setStrokeWidth(mData.getDataSetByIndex(0).getLineWidth());
            canvas.drawPath(mPath, mLinePaint);
        }

        mTextPaint.setColor(mYLabels.getTextColor());
        canvas.drawText(maxLabel, textSize / 2, top + textSize / 3, mTextPaint);
        canvas.drawText(minLabel, textSize / 2, bottom + textSize / 3, mTextPaint);
    }

    /** Maps a value to a y pixel, mYMax at top and mYMin at bottom (middle when they are equal). */
    private float toY(float value, float top, float bottom) {
        if (mYMax <= mYMin) {
            return (top + bottom) / 2;
        }
        return bottom - (value - mYMin) / (mYMax - mYMin) * (bottom - top);
    }
}
