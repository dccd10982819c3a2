// Stand-in for MPAndroidChart 1.7.4's LineChart (not served anywhere): a View that draws its
// LineData's limit lines and first data set as a polyline, with the min and max y labels; only
// what the app's chart code uses is rebuilt here (no touch gestures, animation, point values
// or legend: those settings are only kept).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;

public class LineChart extends View {

    private LineData mData;
    private float mYMin;
    private float mYMax;

    private boolean mStartAtZero = true;
    private String mDescription = "";
    private boolean mDrawBorder = true;
    private boolean mDrawYValues = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mDrawXLabels = true;
    private boolean mDrawGridBackground = true;
    private boolean mDrawLegend = true;

    private final XLabels mXLabels = new XLabels();
    private final YLabels mYLabels = new YLabels();

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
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

    public float getYChartMin() {
        return mYMin;
    }

    public float getYChartMax() {
        return mYMax;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
        notifyDataSetChanged();
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDrawBorder(boolean enabled) {
        mDrawBorder = enabled;
    }

    public void setDrawYValues(boolean enabled) {
        mDrawYValues = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDrawXLabels(boolean enabled) {
        mDrawXLabels = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawLegend(boolean enabled) {
        mDrawLegend = enabled;
    }

    /** No animation here: the chart is just redrawn. */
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
        float pad = textSize / 2;
        String maxLabel = mYLabels.format(mYMax);
        String minLabel = mYLabels.format(mYMin);
        float labelWidth = Math.max(mTextPaint.measureText(maxLabel), mTextPaint.measureText(minLabel));
        ArrayList<String> xVals = mData.getXVals();
        boolean xLabels = mDrawXLabels && !xVals.isEmpty();

        float left = getPaddingLeft() + labelWidth + 2 * pad;
        float right = getWidth() - getPaddingRight() - pad;
        float top = getPaddingTop() + textSize;
        float bottom = getHeight() - getPaddingBottom() - pad - (xLabels ? textSize + pad : 0);
        if (right <= left || bottom <= top) {
            return;
        }

        if (mDrawGridBackground) {
            mLinePaint.setStyle(Paint.Style.FILL);
            mLinePaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mLinePaint);
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
        if (mDrawBorder) {
            mLinePaint.setColor(Color.BLACK);
            mLinePaint.setStrokeWidth(1f);
            canvas.drawRect(left, top, right, bottom, mLinePaint);
        }

        for (LimitLine line : mData.getLimitLines()) {
            float y = toY(line.getLimit(), top, bottom);
            mLinePaint.setColor(line.getLineColor());
            mLinePaint.setStrokeWidth(line.getLineWidth());
            canvas.drawLine(left, y, right, y, mLinePaint);
        }

        if (mData.getDataSetCount() > 0) {
            LineDataSet set = mData.getDataSetByIndex(0);
            ArrayList<Entry> entries = set.getYVals();
            int count = xVals.size();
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
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(set.getLineWidth());
            mLinePaint.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawPath(mPath, mLinePaint);

            if (set.getCircleSize() > 0) {
                mLinePaint.setStyle(Paint.Style.FILL);
                for (Entry e : entries) {
                    canvas.drawCircle(left + e.getXIndex() * step, toY(e.getVal(), top, bottom),
                            set.getCircleSize(), mLinePaint);
                }
            }
        }

        mTextPaint.setColor(mYLabels.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(maxLabel, getPaddingLeft() + pad, top + textSize / 3, mTextPaint);
        canvas.drawText(minLabel, getPaddingLeft() + pad, bottom + textSize / 3, mTextPaint);

        if (xLabels) {
            float y = bottom + pad + textSize;
            mTextPaint.setColor(mXLabels.getTextColor());
            canvas.drawText(xVals.get(0), left, y, mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(xVals.get(xVals.size() - 1), right, y, mTextPaint);
        }
        if (mDescription != null && !mDescription.isEmpty()) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, right - pad, top + textSize, mTextPaint);
        }
    }

    /** Maps a value to a y pixel, mYMax at top and mYMin at bottom (middle when they are equal). */
    private float toY(float value, float top, float bottom) {
        if (mYMax <= mYMin) {
            return (top + bottom) / 2;
        }
        return bottom - (value - mYMin) / (mYMax - mYMin) * (bottom - top);
    }
}
