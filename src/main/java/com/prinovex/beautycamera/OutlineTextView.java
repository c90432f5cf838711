/*
 * A TextView that outlines its text by drawing it twice. It first strokes the text in strokeColor
 * at strokeWidth, then draws it filled in its own colors on top. Only the three-argument
 * constructor reads the XML attributes through initView. The other constructors leave stroke
 * false, so they draw plain text unless the public fields are set directly.
 */
package com.prinovex.beautycamera;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class OutlineTextView extends AppCompatTextView {

    public int strokeColor;
    public float strokeWidth;
    public boolean stroke;

    public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.stroke = false;
        this.strokeWidth = 0f;
        initView(context, attrs);

    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutlineTextView(Context context) {
        super(context);
    }

    /**
     * With no attributes set, the defaults are stroke on, width 2 and opaque white.
     */
    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);
        this.stroke = typedArray.getBoolean(R.styleable.OutlineTextView_outlineStroke, true);
        this.strokeWidth = typedArray.getFloat(R.styleable.OutlineTextView_outlineStrokeWidth, 2.f);
        this.strokeColor = typedArray.getColor(R.styleable.OutlineTextView_outlineStrokeColor, Color.WHITE);
        typedArray.recycle();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.stroke) {
            // The original text colors are saved before the stroke color replaces them, so the
            // filled pass can restore them.
            ColorStateList states = getTextColors();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(this.strokeWidth);

            setTextColor(this.strokeColor);
            super.onDraw(canvas);

            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(states);
        }
        // Runs in both cases: it draws the fill over the outline, or plain text when stroke is
        // off.
        super.onDraw(canvas);
    }
}
