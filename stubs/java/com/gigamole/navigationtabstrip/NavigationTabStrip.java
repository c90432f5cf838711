// Stand-in for NavigationTabStrip (com.gigamole.navigationtabstrip), which this build can't get:
// a row of title TextViews, one selected and highlighted; the titles come from app:nts_titles.
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's NavigationTabStrip, a single View that draws its titles and indicator
 * itself, this stub is a LinearLayout of clickable TextView children. Selection is shown only by
 * text colour and setSelected, with no indicator or animation.
 */
public class NavigationTabStrip extends LinearLayout {

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private static final int SELECTED_COLOR = Color.BLACK;
    private static final int UNSELECTED_COLOR = Color.GRAY;

    private String[] titles = new String[0];
    private int tabIndex;
    private OnTabStripSelectedIndexListener listener;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int titlesId = attrs == null ? 0 : attrs.getAttributeResourceValue(RES_AUTO, "nts_titles", 0);
        if (titlesId != 0) {
            setTitles(getResources().getStringArray(titlesId));
        }
    }

    private void setTitles(String[] titles) {
        this.titles = titles;
        for (int i = 0; i < this.titles.length; i++) {
            final int index = i;
            TextView title = new TextView(getContext());
            title.setText(this.titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabIndex(index);
                }
            });
            addView(title, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        highlight();
    }

    public void setTabIndex(int index) {
        setTabIndex(index, false);
    }

    /** Selects the tab; the listener hears of it when the index changes or force is true. */
    public void setTabIndex(int index, boolean force) {
        if (titles.length == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, titles.length - 1));
        boolean changed = index != tabIndex;
        tabIndex = index;
        highlight();
        if ((changed || force) && listener != null) {
            listener.onStartTabSelected(titles[index], index);
            listener.onEndTabSelected(titles[index], index);
        }
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
        this.listener = listener;
    }

    private void highlight() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean selected = i == tabIndex;
            child.setSelected(selected);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
            }
        }
    }
}
