/*
 * Represents a tracked point with an optional end point, drawn on a Canvas as a dot or an arrow.
 * endPending marks a point whose end has not been set: constructors copy the start into the end,
 * and setEnd clears the flag. The draw methods take their colors from DisplayPrefs and shrink the
 * radius and stroke with the canvas scale, down to fixed minimums. Only id, start, endPending and
 * end go into the parcel; base coordinates, selection and visibility do not.
 */
package com.talranix.eltara.core.beans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;

import app.media.DisplayPrefs;

public class Ponto implements IBean {
    public static final Creator CREATOR = new Creator() {
        @Override
        public Ponto createFromParcel(Parcel in) {
            return new Ponto(in);
        }

        @Override
        public Ponto[] newArray(int size) {
            return new Ponto[size];
        }
    };
    public float x, y, endX, endY, baseX, baseY;
    public boolean endPending = false, selected = false, visible = false;
    public long id;
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG), strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Start, end and base all begin at the same point, and off becomes endPending.
     */
    public Ponto(float x, float y, boolean off) {
        this.x = x;
        this.y = y;
        this.endX = x;
        this.endY = y;
        this.baseX = x;
        this.baseY = y;
        this.endPending = off;
        initPaints();
    }

    public Ponto(Parcel in) {
        id = in.readLong();
        x = in.readFloat();
        y = in.readFloat();
        endPending = in.readInt() == 1;
        endX = in.readFloat();
        endY = in.readFloat();
        initPaints();
    }

    public Ponto(float x, float y, float endX, float endY) {
        this.x = x;
        this.y = y;
        this.endX = endX;
        this.endY = endY;
        this.baseX = x;
        this.baseY = y;
        this.endPending = false;
        initPaints();
    }

    /**
     * Uses float division, so a vertical pair gives infinity and an identical pair gives NaN.
     */
    public float slopeTo(Ponto end) {
        return ((end.y - y) / (end.x - x));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The radius is 4.8/scale with a floor of 1.6, doubled when selected: at scale 2 it is 2.4,
     * and at scale 4 the floor applies. Pending points use the stabilize color; other unselected
     * points use the dot color.
     */
    public void drawPoint(Context context, Canvas canvas, int alpha, float scale) {
        fillPaint.setAlpha(alpha);
        final int maAlpha = DisplayPrefs.getSelectionAlpha(context);
        final int dvgColor = DisplayPrefs.getStabilizeColor(context);
        final int dptColor = DisplayPrefs.getDotMotionColor(context);
        if (selected)
            fillPaint.setColor(maAlpha);
        else
            fillPaint.setColor(!endPending ? dptColor : dvgColor);
        final float radius = Math.max(4.8f / scale, 1.6f);
        final float selectedRadius = selected ? radius * 2 : radius;
        canvas.drawCircle(this.x, this.y, selectedRadius, fillPaint);
    }

    public void drawSegment(Context context, Canvas canvas, int alpha, float scale) {

        strokePaint.setAlpha(alpha);
        final int maskAlpha = DisplayPrefs.getSelectionAlpha(context);

        if (selected) {
            strokePaint.setColor(maskAlpha);
            // Selected segments are twice as thick as unselected ones: 3.2/scale, with a floor of
            // 1.6.
            float sw = Math.max(3.2f / scale, 1.6f);
            strokePaint.setStrokeWidth(sw);
        } else {
            final int dvColor = DisplayPrefs.getStabilizeColor(context);
            final int spColor = DisplayPrefs.getArrowMotionColor(context);
            strokePaint.setColor(!endPending ? spColor : dvColor);
            float sw = Math.max(1.6f / scale, 0.8f);
            strokePaint.setStrokeWidth(sw);
        }
        canvas.drawLine(x, y, endX, endY, this.strokePaint);
        // Builds the arrowhead. as is its size and k = as/length. The base point sits at fraction
        // 1-k along the segment, and the two corners are offset from it by k times the
        // perpendicular (dy, -dx), which has length as. For (0,0) to (100,0) at scale 1, k = 0.08,
        // the corners are (92,-8) and (92,8), and the tip is (100,0).
        final float as = Math.max(8f / scale, 4f);
        double l = Math.sqrt(((endX - x) * (endX - x) + (endY - y) * (endY - y)));
        float k = (float) (1.0 / (l / as));
        float b = 1 - k;
        float dx = (endX - x) * b;
        float dy = (endY - y) * b;
        float dy2 = (endY - y) * k;
        float dx2 = (endX - x) * k;
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(dx + dy2 + x, dy - dx2 + y);
        path.lineTo(endX, endY);
        path.lineTo(dx - dy2 + x, dy + dx2 + y);
        // The paint stays in FILL style afterwards; drawLine ignores the style, so line drawing on
        // later calls is unaffected.
        this.strokePaint.setStyle(Paint.Style.FILL);
        path.close();
        canvas.drawPath(path, this.strokePaint);

    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public double distanceTo(Ponto other) {
        final float dx = (other.x - x), dy = (other.y - y);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Builds a fresh point so that base follows the scaled start; id and endPending are copied
     * over.
     */
    public Ponto scaled(float scale) {
        Ponto p = new Ponto(x * scale, y * scale, endX * scale, endY * scale);
        p.id = id;
        p.endPending = endPending;
        return p;
    }

    @Override
    public boolean equals(Object obj) {
        Ponto other = (Ponto) obj;
        if (obj == null)
            return false;
        // Points are equal when they are the same object, when both coordinates match, or when the
        // ids match and are nonzero; id 0 never matches by id.
        if (this != obj && ((x != other.x || y != other.y)) && (id == 0 || id != other.id))
            return false;
        return true;

    }

    public final void initPaints() {
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.YELLOW);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(2f);
    }

    /**
     * The midpoint has no end yet, so it is created as pending.
     */
    public Ponto midpoint(Ponto other) {
        float mx = (other.x + x) / 2f;
        float my = (other.y + y) / 2f;
        return new Ponto(mx, my, true);
    }

    public void setEnd(float ex, float ey) {
        this.endX = ex;
        this.endY = ey;
        this.endPending = false;
    }

    @Override
    public String toString() {
        // The end is printed only once it has been set.
        return "P" + id + ": (" + x + "," + y + ")" + (!endPending ? "->(" + endX + "," + endY + ")" : "");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeInt(endPending ? 1 : 0);
        dest.writeFloat(endX);
        dest.writeFloat(endY);

    }
}
