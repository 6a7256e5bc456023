// Stand-in for the AMap map SDK: makes marker images from a bitmap, a view or a drawable resource.
package com.amap.api.maps.model;

import android.app.AppGlobals;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    /** Draws the view, measured at its wanted size, into a bitmap. */
    public static BitmapDescriptor fromView(View view) {
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(any, any);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    /** Draws the drawable at its own size (16 px a side when it has none) into a bitmap. */
    public static BitmapDescriptor fromResource(int resId) {
        Drawable d = AppGlobals.getInitialApplication().getResources().getDrawable(resId, null);
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 16;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 16;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }
}
