package com.alterex.eagle.view.gallery;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流: a Gallery whose covers change with their distance from the centre. The centred cover is
 * shown as it is; towards the neighbours' places a cover fades (setUnselectedAlpha), loses colour
 * (setUnselectedSaturation, 0 grey to 1 full colour), shrinks (setUnselectedScale, about the point
 * at setScaleDownGravity of its height: 0 top, 1 bottom) and turns about its vertical axis by up
 * to setMaxRotation degrees. The effects reach full strength at the neighbour's place or at
 * setActionDistance pixels from the centre, whichever is nearer.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    private float unselectedAlpha = 1f;
    private float unselectedSaturation = 1f;
    private float unselectedScale = 1f;
    private int maxRotation = 0;
    private float scaleDownGravity = 0.5f;
    private int actionDistance = Integer.MAX_VALUE;

    private final Camera camera = new Camera();
    private final Paint saturationPaint = new Paint();
    private final ColorMatrix colorMatrix = new ColorMatrix();

    public FancyCoverFlow(Context context) {
        this(context, null);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        super.setUnselectedAlpha(unselectedAlpha);
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
        invalidate();
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
        invalidate();
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
        invalidate();
    }

    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
        invalidate();
    }

    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
        invalidate();
    }

    /**
     * How far child is from the centre, -1 (a full step to the left) to 1 (to the right).
     */
    private float effectAmount(View child) {
        float center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f + getPaddingLeft();
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        float step = Math.min(actionDistance, Math.max(1, child.getWidth()));
        float amount = (childCenter - center) / step;
        return Math.max(-1f, Math.min(1f, amount));
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float amount = effectAmount(child);
        float strength = Math.abs(amount);
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - unselectedAlpha) * strength);

        Matrix matrix = t.getMatrix();
        float width = child.getWidth();
        float height = child.getHeight();
        if (maxRotation != 0 && strength > 0) {
            camera.save();
            camera.rotateY(-maxRotation * amount);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-width / 2f, -height / 2f);
            matrix.postTranslate(width / 2f, height / 2f);
        }
        float scale = 1f - (1f - unselectedScale) * strength;
        if (scale != 1f) {
            matrix.postScale(scale, scale, width / 2f, height * scaleDownGravity);
        }
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float strength = Math.abs(effectAmount(child));
        if (unselectedSaturation >= 1f || strength == 0) {
            return super.drawChild(canvas, child, drawingTime);
        }
        colorMatrix.setSaturation(1f - (1f - unselectedSaturation) * strength);
        saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        int saved = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(),
                saturationPaint);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saved);
        return result;
    }

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int w, int h) {
            super(w, h);
        }
    }
}
