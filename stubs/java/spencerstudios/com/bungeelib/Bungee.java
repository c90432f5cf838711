// Stand-in for Bungee (spencerstudios.com.bungeelib), which this build can't get: activity
// transitions made from the framework's own animations.
package spencerstudios.com.bungeelib;

import android.app.Activity;
import android.content.Context;

public final class Bungee {

    private Bungee() {
    }

    public static void fade(Context context) {
        animate(context, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void zoom(Context context) {
        animate(context, android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    public static void card(Context context) {
        animate(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /** Does nothing when the context is not an Activity (e.g. a detached fragment's null). */
    private static void animate(Context context, int enterAnim, int exitAnim) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
