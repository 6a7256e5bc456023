// Stand-in for android-pdfview (com.joanzapata.pdfview, a native PDF renderer): shows a plain page with the file's name and reports page 1 of 1.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class PDFView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File mFile;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFile == null) {
            return;
        }
        float margin = getWidth() / 20f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawText(mFile.getName(), margin * 2, margin * 2 + mPaint.getTextSize(), mPaint);
    }

    public class Configurator {
        private final File mSource;
        private OnPageChangeListener mListener;

        private Configurator(File source) {
            mSource = source;
        }

        /**
         * This is ignored here, so no minimap is drawn, unlike the library, which shows one when
         * this is true.
         */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * This is ignored here, unlike the library, which opens the file at this page.
         */
        public Configurator defaultPage(int page) {
            return this;
        }

        public void load() {
            mFile = mSource;
            invalidate();
            if (mListener != null) {
                mListener.onPageChanged(1, 1);
            }
        }
    }
}
