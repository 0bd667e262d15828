package com.ixvera.miaowtalknew.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button whose art is a plain placeholder shape: it writes its content description over
 * the shape in white (12sp, smaller if the word is wider than the shape), so the word shows and
 * hides with the button and holds whatever image the code sets.
 */
public class WordImageView extends AppCompatImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null) {
            return;
        }
        String text = word.toString();
        float room = (getWidth() - getPaddingLeft() - getPaddingRight()) * 0.9f;
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        float width = mPaint.measureText(text);
        if (width > room) {
            mPaint.setTextSize(mPaint.getTextSize() * room / width);
        }
        float x = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        float y = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f
                - (mPaint.ascent() + mPaint.descent()) / 2f;
        canvas.drawText(text, x, y, mPaint);
    }
}
