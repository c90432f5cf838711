/*
 * ImageView whose measured size comes from the width and height its owner sets, not from the
 * parent's measure specs; HomeAdaptor sets both on each bind.
 */
package com.prinovex.beautycamera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HomeImageView  extends ImageView {
    public  HomeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public  HomeImageView(Context context) {
        super(context);
    }

    private double height;
    private double width;

    private double mHeightRatio;

    /**
     * Requests a layout only when the ratio changes; onMeasure never reads the ratio.
     */
    public void setHeightRatio(double ratio) {
        if (ratio != mHeightRatio) {
            mHeightRatio = ratio;
            requestLayout();
        }
    }
    public void setWidth(double w){
        width = w;
    }
    public void setHeight(double h){
        height = h;
    }


    public double getHeightRatio() {
        return mHeightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Casting truncates, so 480.7 becomes 480; until both setters are called the view measures
        // 0 by 0.
        int width = (int)this.width;
        int height = (int)this.height;
        setMeasuredDimension(width, height);
    }
}
