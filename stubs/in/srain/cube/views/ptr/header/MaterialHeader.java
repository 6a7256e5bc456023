// Small replacement for ultra pull-to-refresh's MaterialHeader: a header (or footer) view that draws an arc growing with the pull and a ring while loading.
package in.srain.cube.views.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * Draws a still arc from the top that grows to 300 degrees with the pull and stays there while
 * loading, where the library spins an animated ring; setPtrFrameLayout is empty, while the
 * library's adds a scale-out on refresh complete.
 */
public class MaterialHeader extends View implements PtrUIHandler {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mDiameter;
    private float mPercent;
    private boolean mLoading;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mDiameter = (int) (40 * density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * density);
        mPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
        int pad = (int) (10 * density);
        setPadding(0, pad, 0, pad);
    }

    /** The arc is drawn in the first colour. */
    public void setColorSchemeColors(int[] colors) {
        // Only the first colour is used, whereas the library cycles through every colour given.
        if (colors != null && colors.length > 0) {
            mPaint.setColor(colors[0]);
            invalidate();
        }
    }

    /** The frame tells this view its states through PtrUIHandler once added with addPtrUIHandler. */
    public void setPtrFrameLayout(PtrFrameLayout frame) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mDiameter + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float sweep = mLoading ? 300 : Math.min(mPercent, 1f) * 300;
        if (sweep <= 0) {
            return;
        }
        float inset = mPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float top = getPaddingTop();
        mOval.set(cx - mDiameter / 2f + inset, top + inset, cx + mDiameter / 2f - inset, top + mDiameter - inset);
        canvas.drawArc(mOval, -90, sweep, false, mPaint);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        mLoading = false;
        mPercent = 0;
        invalidate();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mLoading = false;
        mPercent = 0;
        invalidate();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mLoading = true;
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        mLoading = false;
        invalidate();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, float percent) {
        mPercent = percent;
        invalidate();
    }
}
