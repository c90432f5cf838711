/*
 * Smooth scroller that brings the target view to rest centred in the visible box instead of
 * aligned to one edge.
 */
package com.prinovex.beautycamera;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class CenterSmoothScroller extends LinearSmoothScroller {
    public CenterSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Offset is box centre minus view centre, and snapPreference is ignored: box 0..1000 with
        // view 1200..1400 gives 500 - 1300 = -800.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }
}
