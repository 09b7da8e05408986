/*
 * Draws 27 index labels, # then A to Z, in equal-height rows, and maps a touch position to one of
 * them. While a finger is down or moving, the row under it is computed from the y coordinate, and
 * the listener is told only when the row changes. Lifting or cancelling resets the remembered row,
 * so the next touch reports again even on the same letter.
 */
package com.evmelin.wclm1041.UI.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evmelin.wclm1041.R;

/** The "#" and A-Z index bar; touching or sliding reports the letter under the finger. */
public class AlphaView extends View {

    public interface OnTouchingAlphaChangedListener {
        void onTouchingAlphaChanged(String alpha);
    }

    private static final String[] ALPHAS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingAlphaChangedListener mListener;
    private Paint mPaint = new Paint();
    /**
     * Index of the last reported row; -1 means none.
     */
    private int mChoose = -1;

    public AlphaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.text_gray));
    }

    public void setOnTouchingAlphaChangedListener(OnTouchingAlphaChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 540 px tall view gives 20 px rows and 14 px text, with the # baseline at 20 −
        // 4 = 16 px.
        float itemHeight = (float) getHeight() / ALPHAS.length;
        mPaint.setTextSize(itemHeight * 0.7f);
        for (int i = 0; i < ALPHAS.length; i++) {
            float x = (getWidth() - mPaint.measureText(ALPHAS[i])) / 2;
            canvas.drawText(ALPHAS[i], x, itemHeight * (i + 1) - itemHeight * 0.2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            return true;
        }
        // Example with a height of 540 px: y 100 gives 100 / 540 × 27 = 5.0, row 5, which is E.
        // The int cast truncates toward zero, so y just above the top still maps to row 0. Indexes
        // below 0 or at 27 and above are ignored.
        int index = (int) (event.getY() / getHeight() * ALPHAS.length);
        if (index >= 0 && index < ALPHAS.length && index != mChoose) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingAlphaChanged(ALPHAS[index]);
            }
        }
        // Returning true for every event keeps the following move and up events coming to this
        // view.
        return true;
    }
}
