// Stands in for the SubmitButtonView library (com.unstoppable.submitbuttonview): a button whose
// doResult shows success or failure and then tells its OnResultEndListener.
package com.unstoppable.submitbuttonview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class SubmitButton extends Button {

    /** Time the result stays shown before onResultEnd, in ms. */
    private static final int RESULT_DURATION = 800;

    public interface OnResultEndListener {
        void onResultEnd();
    }

    private OnResultEndListener mListener;
    private CharSequence mText;
    private Drawable mBackground;

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResultEndListener(OnResultEndListener listener) {
        mListener = listener;
    }

    /** Shows a check on green or a cross on red, then calls the listener set by then. */
    public void doResult(boolean success) {
        if (mText == null) {
            mText = getText();
            mBackground = getBackground();
        }
        setText(success ? "\u2713" : "\u2717");
        setBackgroundColor(success ? Color.rgb(76, 175, 80) : Color.rgb(229, 57, 53));
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.onResultEnd();
            }
        }, RESULT_DURATION);
    }

    /** Back to the text and background it had before doResult. */
    public void reset() {
        if (mText == null)
            return;
        setText(mText);
        setBackground(mBackground);
        mText = null;
    }
}
