/*
 * Checks the terms and privacy web pages and the subscription screen under Robolectric, tapping
 * through the profile tab as a user would. It reads which URL each WebView last loaded through its
 * shadow. The subscription test gives ShadowMediaPlayer a media info provider so the screen's
 * background music can be prepared, then drives the lifecycle to check the player is released.
 */
package com.prinovex.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The terms and privacy pages and the subscription screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    private static String url(Activity activity) {
        // The WebView shadow records the last URL it was asked to load, so no page is rendered.
        return shadowOf((WebView) activity.findViewById(R.id.info)).getLastLoadedUrl();
    }

    /** ServiceInfoActivity shows the terms, its second tab the privacy page; close finishes. */
    @Test
    public void serviceInfoTabsAndClose() throws Exception {
        Activity activity = App.open(App.tab(R.id.tab_profile), R.id.service_info, ServiceInfoActivity.class);
        // The terms page loads first, before any tab is tapped.
        assertTrue(url(activity).endsWith("terms_e.html"));
        ((ViewGroup) activity.findViewById(R.id.nts_top)).getChildAt(1).performClick();
        assertTrue(url(activity).endsWith("privacy_e.html"));
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    /** InfoActivity type 0 is the terms page, 1 the privacy page. */
    @Test
    public void infoPageByType() {
        // Type 0 should load the terms page and type 1 the privacy page.
        for (int type = 0; type < 2; type++) {
            Intent intent = new Intent(App.context(), InfoActivity.class).putExtra("type", type);
            Activity activity = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
            assertTrue(url(activity).endsWith(type == 0 ? "terms_e.html" : "privacy_e.html"));
        }
    }

    /** Packages are offered, a purchase ends unpaid with a dialog, terms/privacy open InfoActivity, pause releases the music. */
    @Test
    public void subscribeUnpaidAndLinks() throws Exception {
        // Every data source gets a 1000 ms duration and no preparation delay, so the player the
        // screen creates can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity main = App.tab(R.id.tab_profile);
        main.findViewById(R.id.vip).performClick();
        ActivityController<SubscribeActivity> controller = Robolectric.buildActivity(SubscribeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Lets the screen finish its queued start-up work before its buttons are checked.
        App.idle();
        SubscribeActivity activity = controller.get();
        for (int id : new int[] {R.id.subscribeWBt, R.id.subscribeMBt, R.id.subscribeYBt}) {
            // All three package buttons have click listeners.
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        activity.findViewById(R.id.subscribeMBt).performClick();
        App.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The default is -1, so 0 means the unpaid result was written explicitly.
        assertEquals(0, activity.getSharedPreferences("BUY_VIP", 0).getInt("BUY_VIP", -1));

        for (int type = 0; type < 2; type++) {
            activity.findViewById(type == 0 ? R.id.term : R.id.privacy).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());
            // The link passes type 0 for terms and 1 for privacy, the same mapping InfoActivity
            // uses.
            assertEquals(type, started.getIntExtra("type", -1));
        }

        // Kept here because pausing clears the activity's field.
        MediaPlayer player = activity.background;
        controller.pause();
        assertNull(activity.background);
        // END is the state the shadow reports once the player is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Completes the lifecycle so the activity is torn down.
        controller.stop().destroy();
    }
}
