// Stand-in for chatkit (com.stfalcon.chatkit), which this build can't get: loads an image url into a view; the app supplies it.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url, Object payload);
}
