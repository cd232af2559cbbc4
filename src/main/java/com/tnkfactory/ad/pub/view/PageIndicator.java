/*
 * Custom View that draws one dot per page in a row or column, centred in its bounds, with dot
 * centres 3 × radius apart. The selected dot is a filled circle of the full radius in onPaint. The
 * other dots are rings drawn with linePaint at ringRadius, with an optional inner fill in
 * offPaint. Sizes start in dp converted to pixels, and the setters keep ringRadius tied to the
 * radius and stroke width. Callers set pageCount and selectedIndex, then invalidate to redraw.
 */
package com.tnkfactory.ad.pub.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

public class PageIndicator extends View {
    public int pageCount;
    public int selectedIndex;

    public float radius;
    public float ringRadius;
    public float lineWidth;

    public Paint linePaint;
    public Paint onPaint;
    public Paint offPaint;
    public int orientation;

    public PageIndicator(Context context, int orientation) {
        super(context);
        this.orientation = orientation;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        onPaint.setStyle(Paint.Style.FILL);
        offPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, metrics);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, metrics);
        // Pulling the ring in by half the stroke puts its outer edge on radius: at 4dp with a 1dp
        // line, the stroke spans 3dp to 4dp.
        ringRadius = radius - lineWidth * 0.5f;

        linePaint.setStrokeWidth(lineWidth);
        onPaint.setColor(Color.WHITE);
        // fully transparent white
        offPaint.setColor(0x00FFFFFF);
        linePaint.setColor(0xFFBBBBBB);
    }

    /**
     * Unless the size is exact, the length is pageCount dots spaced 3 × radius apart, minus one
     * radius of gap, plus 10 px. For 5 pages at radius 8 px this is 120 - 8 + 10 = 122.
     */
    public final int measureMainAxis(int spec) {

        int specMode = MeasureSpec.getMode(spec);

        int specSize = MeasureSpec.getSize(spec);

        if (specMode == MeasureSpec.EXACTLY) {

            return specSize;

        } else {

            return (int) (pageCount * 3 * radius - radius + 10);

        }

    }

    /**
     * Unless the size is exact, the length is one dot diameter plus 10 px.
     */
    public final int measureCrossAxis(int spec) {
        int specMode = MeasureSpec.getMode(spec);

        int specSize = MeasureSpec.getSize(spec);

        if (specMode == MeasureSpec.EXACTLY) {

            return specSize;

        } else {

            return (int) (radius * 2 + 10);

        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int length;
        int otherLength;
        // Any orientation other than VERTICAL is laid out horizontally.
        if (orientation == LinearLayout.VERTICAL) {
            length = getHeight();
            otherLength = getWidth();
        } else {
            length = getWidth();
            otherLength = getHeight();
        }

        float centerPoint = otherLength / 2f;
        float totalLength = pageCount * radius * 3 - radius;
        // Centres the run of dots. For a length of 200, 5 pages and radius 8, totalLength is 112,
        // and the first centre sits at 8 + 44 = 52, followed by 76 through 148.
        float startPoint = radius + (length - totalLength) / 2;
        float offFillRadius = ringRadius - linePaint.getStrokeWidth() * 0.5f;

        Paint paint;
        float drawRadius;
        for (int i = 0; i < pageCount; i++) {
            float pos = startPoint + i * radius * 3;
            float x, y;
            if (orientation == LinearLayout.VERTICAL) {
                x = centerPoint;
                y = pos;
            } else {
                x = pos;
                y = centerPoint;
            }
            // A selectedIndex outside 0..pageCount-1 leaves every dot unselected.
            if (i == selectedIndex) {
                paint = onPaint;
                drawRadius = radius;
            } else {
                if (offPaint.getAlpha() > 0) {
                    canvas.drawCircle(x, y, offFillRadius, offPaint);
                }
                paint = linePaint;
                drawRadius = ringRadius;
            }

            canvas.drawCircle(x, y, drawRadius, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        if (orientation == LinearLayout.VERTICAL) {
            width = measureCrossAxis(widthMeasureSpec);
            height = measureMainAxis(heightMeasureSpec);
        } else {
            width = measureMainAxis(widthMeasureSpec);
            height = measureCrossAxis(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    public void setCount(int count) {
        this.pageCount = count;
    }

    /**
     * Keeps ringRadius derived from the new radius. Any value set earlier through setOffRadius is
     * overwritten.
     */
    public void setRadius(float value) {
        this.radius = value;
        this.ringRadius = radius - lineWidth * 0.5f;
    }

    public void setOnFillColor(int c) {
        onPaint.setColor(c);
    }

    public void setOffFillColor(int c) {
        offPaint.setColor(c);
    }

    public void setOffRadius(float radius) {
        // A later call to setRadius or setLineWidth recomputes and replaces this value.
        this.ringRadius = radius;
    }

    public void setLineColor(int c) {
        linePaint.setColor(c);
    }

    /**
     * Stroke width and ringRadius must change together, or the ring would spill past radius.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
        linePaint.setStrokeWidth(width);
        this.ringRadius = radius - lineWidth * 0.5f;
    }
}
