/*
 * Test helpers that rebuild app state between tests and drive Robolectric. reset calls reset on
 * FirebaseDatabase, FirebaseAuth and FirebaseStorage and clears PostService.stop. launch, tab and
 * open start activities, while put and read reach the database directly. Most steps that post work
 * to the main looper are followed by idle, so that work has run before the helper returns and the
 * test checks state.
 */
package com.prinovex.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app as a device would and gives tests a clean database and sign-in.
 */
final class App {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clears the stand-ins' state and installs the manifest's content providers.
     */
    static void reset() throws Exception {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        FirebaseStorage.reset();
        // stop is static, so a test that set it would otherwise silence PostService.finish in
        // every later test.
        PostService.stop = false;
        Context context = context();
        // Reads the providers from the installed package info, so each one the manifest declares
        // is created under its own authority.
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(
                    (Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /**
     * Launches the manifest's launcher activity.
     */
    static ActivityController<Activity> launch() throws Exception {
        Context context = context();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Turns the launcher's class name back into a Class, so Robolectric builds that exact
        // activity with the launch intent.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(launcher, intent).setup();
        idle();
        return controller;
    }

    /**
     * Launches the app and opens one of the bottom bar's tabs.
     */
    static Activity tab(int tabId) throws Exception {
        Activity main = launch().get();
        // tabId is a view id inside the launched activity; idle lets the work posted by the click
        // finish.
        main.findViewById(tabId).performClick();
        idle();
        return main;
    }

    /**
     * Clicks a view and starts the activity that the click asks for, which must be screen.
     */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        // Robolectric records started activities rather than starting them; this takes the one the
        // click asked for, and the assertion fails on any other screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs the tasks that are currently due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in a user who has a name and a photo, as another sign-in provider would.
     */
    static FirebaseUser signIn(String uid, String name) {
        // The email and photo path are both built from uid, so each signed-in user gets distinct
        // values.
        FirebaseUser user = new FirebaseUser(uid, uid + "@example.com", name, android.net.Uri.parse("file:///avatars/" + uid + ".png"));
        FirebaseAuth.getInstance().signInWithUser(user);
        idle();
        return user;
    }

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    static void put(String path, Map<String, Object> values) {
        // updateChildren merges the values into path and leaves its other children in place.
        db().child(path).updateChildren(values);
        idle();
    }

    /** Lays the screen out so the list binds its rows, and returns one row. */
    static View row(Activity activity, RecyclerView list, int position) {
        View root = activity.getWindow().getDecorView();
        // An exact 1080 by 1920 measure and layout give the RecyclerView a size, so it creates and
        // binds holders; a row that is not laid out has no holder.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Object read(String path) {
        // A one-element array, so the anonymous listener can store the result from inside.
        final Object[] value = new Object[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Returns whatever the listener stored by the time idle returns; a path with no data gives
        // null.
        idle();
        return value[0];
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value: for example, map("a", 1, "b", 2) gives {a=1, b=2}. An
        // odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Private, because only the static helpers are meant to be used.
     */
    private App() {
    }
}
