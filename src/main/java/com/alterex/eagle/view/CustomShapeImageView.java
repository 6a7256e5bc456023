package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shaped images of comments, coupons, announcements and operators (mostly avatars): a
 * CircleImageView, showing its image in a circle.
 */
public class CustomShapeImageView extends CircleImageView {

    public CustomShapeImageView(Context context) {
        super(context);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
