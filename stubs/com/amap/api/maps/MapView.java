// Stand-in for the AMap map SDK: a plain map view (a FrameLayout, no tiles).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws its map's circles, polylines and markers over a plain ground, loads the map once attached or
 * resumed, hands touches to the map and turns a tap into a marker or map click.
 */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(242, 239, 233));
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty here, like onPause, onDestroy and onSaveInstanceState below; this stub loads its map
     * on attach or in onResume, while in the AMap SDK this call creates the map and the host must
     * forward each lifecycle call.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        map.load();
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touched(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY)
                < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            map.tapped((int) event.getX(), (int) event.getY());
        }
        return true;
    }

    /** The view as drawn now, for the map screenshot. */
    Bitmap snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection p = map.getProjection();
        float mpp = p.metresPerPixel();
        for (Circle c : map.circles) {
            Point o = p.toScreenLocation(c.getCenter());
            float r = (float) (c.getRadius() / mpp);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(c.getFillColor());
            canvas.drawCircle(o.x, o.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(c.getStrokeWidth());
            paint.setColor(c.getStrokeColor());
            canvas.drawCircle(o.x, o.y, r, paint);
        }
        List<Polyline> lines = new ArrayList<Polyline>(map.polylines);
        Collections.sort(lines, new Comparator<Polyline>() {
            public int compare(Polyline a, Polyline b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline l : lines) {
            paint.setColor(l.getColor());
            paint.setStrokeWidth(l.getWidth());
            Point last = null;
            for (LatLng ll : l.getPoints()) {
                Point pt = p.toScreenLocation(ll);
                if (last != null) {
                    canvas.drawLine(last.x, last.y, pt.x, pt.y, paint);
                }
                last = pt;
            }
        }
        List<Marker> marks = new ArrayList<Marker>(map.markers);
        Collections.sort(marks, new Comparator<Marker>() {
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(30, 120, 230));
        for (Marker m : marks) {
            RectF r = markerRect(m, p.toScreenLocation(m.getPosition()));
            Bitmap icon = m.getIcons().isEmpty() ? null : m.getIcons().get(0).getBitmap();
            if (icon != null && !icon.isRecycled()) {
                canvas.drawBitmap(icon, r.left, r.top, null);
            } else {
                canvas.drawOval(r, paint);
            }
        }
    }

    /** Where a marker's icon lies on screen: its size, placed by its anchor at the point. */
    static RectF markerRect(Marker m, Point at) {
        Bitmap icon = m.getIcons().isEmpty() ? null : m.getIcons().get(0).getBitmap();
        float w = icon != null ? icon.getWidth() : 24, h = icon != null ? icon.getHeight() : 24;
        float left = at.x - m.getAnchorU() * w, top = at.y - m.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }
}
