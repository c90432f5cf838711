/*
 * Walks through sign-in, the home feed and the profile screens under Robolectric, starting from
 * App.launch or a built activity and following each tap to the intent it starts. Each test writes
 * users, posts and follow records with App.put, runs queued work with App.idle, then reads adapter
 * lists, view text, drawables and stored records. The post helper writes posts in Post.toMap form,
 * and keys reduces adapter contents to the post keys in display order.
 */
package com.prinovex.beautycamera;

import static com.prinovex.beautycamera.App.map;
import static com.prinovex.beautycamera.App.read;
import static com.prinovex.beautycamera.App.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sign-in, the home feed and the profiles, each reached as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    /**
     * The home tab's login button opens LoginActivity; a short password is refused with a
     * Toast, a good one writes users/<uid> named by the email and closes; back home shows the feed.
     */
    @Test
    public void signInFromHomeTab() throws Exception {
        // Kept as a controller so the home screen can be paused and resumed later.
        ActivityController<Activity> main = App.launch();
        Activity home = main.get();
        home.findViewById(R.id.loginBt).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("abc");
        // A three-letter password is refused: a Toast is shown, the screen stays open, and nobody
        // is signed in.
        login.findViewById(R.id.signIn).performClick();
        App.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sign-in failed"));
        assertFalse(login.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        // A seven-character password is accepted and the screen closes.
        login.findViewById(R.id.signIn).performClick();
        App.idle();
        assertTrue(login.isFinishing());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The new user record is named after the email address.
        assertEquals("ann@example.com", ((Map<?, ?>) read("users/" + uid)).get("username"));

        // A full pause-to-resume cycle makes the home screen pick up the new sign-in.
        main.pause().stop().restart().start().resume();
        App.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.grid_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loginBt).getVisibility());
    }

    /**
     * The feed newest first by default, then by views (popular) and only followed users
     * (following) from the top nav; rows name the poster; a click opens DetailPhoto with the post.
     * Back from a later post's detail, the feed still takes new orders.
     */
    @Test
    public void homeFeedOrdersAndOpensDetail() throws Exception {
        App.signIn("me", "Me");
        App.put("users/ann", map("username", "Ann"));
        App.put("users/bob", map("username", "Bob"));
        // The arguments are uid, name, key, created_at, views and likes.
        post("ann", "Ann", "p1", 100, 5, 0);
        post("ann", "Ann", "p2", 300, 1, 0);
        post("bob", "Bob", "p3", 200, 9, 0);
        App.put("followers/me/bob", map("created_at", 1.0));
        ActivityController<Activity> main = App.launch();
        Activity activity = main.get();
        RecyclerView grid = activity.findViewById(R.id.grid_view);
        // Newest first by created_at: p2 at 300, p3 at 200, p1 at 100.
        assertEquals("[p2, p3, p1]", keys(((HomeAdaptor) grid.getAdapter()).posts));
        activity.findViewById(R.id.nav_popular).performClick();
        App.idle();
        // Most views first: p3 with 9, p1 with 5, p2 with 1.
        assertEquals("[p3, p1, p2]", keys(((HomeAdaptor) grid.getAdapter()).posts));
        activity.findViewById(R.id.nav_following).performClick();
        App.idle();
        // Me follows only bob, so only p3 is left.
        assertEquals("[p3]", keys(((HomeAdaptor) grid.getAdapter()).posts));

        View row = row(activity, grid, 0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("p3", ((Post) intent.getSerializableExtra("post")).key);
        DetailPhoto detail = Robolectric.buildActivity(DetailPhoto.class, intent).setup().get();
        assertEquals("Bob", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // Tapping the poster's name on the detail screen opens that poster's profile.
        ProfileActivity profile = App.open(detail, R.id.name, ProfileActivity.class);
        assertEquals("bob", profile.user.uid);

        activity.findViewById(R.id.nav_newest).performClick();
        App.idle();
        // In newest order, row 1 is p3; its detail is opened and then left by resuming the home
        // screen.
        row(activity, grid, 1).performClick();
        main.pause().resume();
        App.idle();
        activity.findViewById(R.id.nav_popular).performClick();
        App.idle();
        // The popular order still applies after returning from the detail.
        assertEquals("[p3, p1, p2]", keys(((HomeAdaptor) grid.getAdapter()).posts));
    }

    /**
     * The profile tab shows my name, follower / following / like counts and my posts newest
     * first; a click on a grid item opens DetailPhoto with type 1.
     */
    @Test
    public void ownProfileTab() throws Exception {
        App.signIn("me", "Me");
        App.put("users/me", map("username", "Mia", "image_url", "file:///mia.png"));
        // Likes add up to 2 + 5 + 0 = 7.
        post("me", "Mia", "p1", 100, 0, 2);
        post("me", "Mia", "p2", 300, 0, 5);
        post("me", "Mia", "p3", 200, 0, 0);
        App.put("followers/ann/me", map("created_at", 1.0));
        App.put("followers/me/bob", map("created_at", 1.0));
        App.put("followers/me/cat", map("created_at", 1.0));
        Activity activity = App.launch().get();
        activity.findViewById(R.id.tab_profile).performClick();
        App.idle();
        assertEquals("Mia", text(activity, R.id.name));
        // One follower (ann), and two followings (bob, cat).
        assertEquals("1", text(activity, R.id.followers));
        assertEquals("2", text(activity, R.id.followings));
        assertEquals("7", text(activity, R.id.likes));
        RecyclerView grid = activity.findViewById(R.id.masonry_grid);
        // Newest first: p2, p3, p1.
        assertEquals("[p2, p3, p1]", keys(((MasonryAdapter) grid.getAdapter()).posts));

        row(activity, grid, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailPhoto.class.getName(), intent.getComponent().getClassName());
        assertEquals("p3", ((Post) intent.getSerializableExtra("post")).key);
        // Type 1 marks a detail opened from the profile grid.
        assertEquals(1, intent.getIntExtra("type", 0));
    }

    /**
     * Another user's profile: the button image follows the stored state; each click asks,
     * and OK unfollows or follows; msg opens the conversation; my own profile has neither button.
     */
    @Test
    public void otherProfileFollowAndMessage() throws Exception {
        App.signIn("me", "Me");
        App.put("users/bob", map("username", "Bob"));
        // A stored follow makes the button show the unfollow image.
        App.put("followers/me/bob", map("created_at", 1.0));
        ProfileActivity profile = profile(new User("bob", "Bob", null));
        ImageButton follow = profile.findViewById(R.id.follow);
        assertEquals(R.drawable.unfollow_bt, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        // Each click shows a confirm dialog; nothing is written until OK is pressed.
        ok();
        assertNull(read("followers/me/bob"));
        // After unfollowing, the record is gone and the button shows the follow image.
        assertEquals(R.drawable.follow_bt, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        ok();
        assertNotNull(read("followers/me/bob"));
        assertEquals(R.drawable.unfollow_bt, shadowOf(follow.getDrawable()).getCreatedFromResId());

        profile.findViewById(R.id.msg).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(CustomLayoutMessagesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bob", ((User) intent.getSerializableExtra("selectedUser")).uid);

        ProfileActivity own = profile(new User("me", "Me", null));
        // On my own profile, both the follow and message buttons are hidden.
        assertEquals(View.GONE, own.findViewById(R.id.follow).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.msg).getVisibility());
    }

    private static ProfileActivity profile(User user) {
        Intent intent = new Intent(App.context(), ProfileActivity.class).putExtra("user", user);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // Lets the profile's loads finish before the caller checks the screen.
        App.idle();
        return activity;
    }

    private static void ok() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the work the confirmed action queued.
        App.idle();
    }

    /** A post as Post.toMap writes it, from the poster's device. */
    private static void post(String uid, String name, String key, double at, long views, long likes) {
        Post post = new Post();
        post.created_at = at;
        post.views_count = views;
        post.like_count = likes;
        post.media_type = 0L;
        post.ratio_mode = 2L;
        // The image and the thumbnail share one file URL built from the key.
        post.image_url = post.thumb_url = "file:///" + key + ".jpg";
        post.poster = new User(uid, name, null);
        App.put("posts/" + uid + "/" + key, post.toMap());
    }

    private static String keys(List<Post> posts) {
        List<String> keys = new ArrayList<>();
        for (Post post : posts) {
            keys.add(post.key);
        }
        // Keeps the adapter's order, so it shows the sort the screen applied.
        return keys.toString();
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's current text as a plain string.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
