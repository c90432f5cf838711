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

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
        PostService.stop = false;
        Context context = context();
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
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(launcher, intent).setup();
        idle();
        return controller;
    }

    /**
     * Launches the app and opens one of the bottom bar's tabs.
     */
    static Activity tab(int tabId) throws Exception {
        Activity main = launch().get();
        main.findViewById(tabId).performClick();
        idle();
        return main;
    }

    /**
     * Clicks a view and starts the activity that the click asks for, which must be screen.
     */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in a user who has a name and a photo, as another sign-in provider would.
     */
    static FirebaseUser signIn(String uid, String name) {
        FirebaseUser user = new FirebaseUser(uid, uid + "@example.com", name, android.net.Uri.parse("file:///avatars/" + uid + ".png"));
        FirebaseAuth.getInstance().signInWithUser(user);
        idle();
        return user;
    }

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    static void put(String path, Map<String, Object> values) {
        db().child(path).updateChildren(values);
        idle();
    }

    private App() {
    }
}
