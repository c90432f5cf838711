/*
 * Adds 40 px of empty space below every item of the RecyclerView it decorates, which spaces out
 * the rows of the blocked-user list.
 */
package com.prinovex.beautycamera;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BlockDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom = 40;
    }
}
