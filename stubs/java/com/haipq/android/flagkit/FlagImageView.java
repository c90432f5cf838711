// Stand-in for FlagKit (com.haipq.android.flagkit), which this build can't get: keeps the country
// code and shows a plain light grey placeholder instead of flag art (nothing for an empty code).
package com.haipq.android.flagkit;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FlagImageView extends AppCompatImageView {

    private static final int PLACEHOLDER_COLOR = 0xFFDDDDDD;

    private String countryCode;

    public FlagImageView(Context context) {
        super(context);
    }

    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        if (countryCode == null || countryCode.isEmpty()) {
            setImageDrawable(null);
        } else {
            // A grey square stands in for the flag FlagKit draws.
            setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
        }
    }

    public String getCountryCode() {
        return countryCode;
    }
}
