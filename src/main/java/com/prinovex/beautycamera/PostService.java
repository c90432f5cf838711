/*
 * Reads and updates a Realtime Database tree in one-shot reads, with posts under
 * posts/<uid>/<postKey> and follows under followers/<follower>/<followed>, and turns the raw maps
 * into Post objects through addPosts. Post lists end in finish, while counts go to profileDelegate
 * and follow state goes to follerDelegate, each only if that delegate is non-null when the answer
 * arrives. All methods share one root reference, which is created on first use and held in db.
 * Follow and unfollow make their change and then call isUserFollowings, which reports the follow
 * state through a fresh read.
 */
package com.prinovex.beautycamera;

import android.content.Context;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes posts and follows. Results go to the static delegates, which the screens set
 * before calling; nothing reaches delegate while stop is true.
 */
public class PostService {

    /**
     * Static, so whichever screen set it last receives the result of any read still pending.
     */
    static ServiceCallback delegate;
    static ProfileCallback profileDelegate;
    static FollowerCallback follerDelegate;
    /**
     * Only finish checks this flag, so counts and follow state still reach their delegates while
     * it is true.
     */
    static boolean stop = false;

    /**
     * Shared root reference, built on the first getBeautyCameraDB call and reused after that.
     */
    private static DatabaseReference db;

    static void setDB(Context ctx) {
        db = FirebaseDatabase.getInstance().getReference();
    }

    static DatabaseReference getBeautyCameraDB(Context ctx) {
        if (db == null) {
            setDB(ctx);
        }
        return db;
    }

    /**
     * Seconds since the epoch, with the milliseconds as the fraction.
     */
    static Double currentTimeSecsUTC() {
        // Dividing by 1000.0 keeps the fraction: for example, 1500 ms gives 1.5, where integer
        // division would give 1.
        return System.currentTimeMillis() / 1000.0;
    }

    /**
     * Every post of every user.
     */
    static void postAll(Context ctx) {
        getBeautyCameraDB(ctx).child("posts").addListenerForSingleValueEvent(new Listener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Post> posts = new ArrayList<>();
                // Maps each uid to that user's map of posts; the value is null when posts has no
                // children.
                Map<String, Object> users = (Map<String, Object>) dataSnapshot.getValue();
                if (users != null) {
                    for (Map.Entry<String, Object> entry : users.entrySet()) {
                        addPosts(posts, entry.getKey(), (Map<String, Object>) entry.getValue());
                    }
                }
                // Runs even when nothing was found, so the screen gets an empty list rather than
                // no answer.
                finish(posts);
            }
        });
    }

    /**
     * The posts of the users the signed-in user follows.
     */
    static void timeline(final Context ctx) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            // No one is signed in, so the method returns before finish and delegate hears nothing.
            return;
        }
        final DatabaseReference ref = getBeautyCameraDB(ctx);
        // The reads run in sequence: first the uids this user follows, then the whole posts tree,
        // which is then filtered by those uids.
        ref.child("followers").child(currentUser.getUid()).addListenerForSingleValueEvent(new Listener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Keys are the followed uids; each value is the created_at map that SetFollowers
                // writes.
                final Map<String, Object> followings = (Map<String, Object>) dataSnapshot.getValue();
                final ArrayList<Post> posts = new ArrayList<>();
                if (followings == null) {
                    finish(posts);
                    return;
                }
                ref.child("posts").addListenerForSingleValueEvent(new Listener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Map<String, Object> users = (Map<String, Object>) dataSnapshot.getValue();
                        if (users != null) {
                            for (String uid : followings.keySet()) {
                                // A followed user with no posts gives null here, and addPosts
                                // skips it.
                                addPosts(posts, uid, (Map<String, Object>) users.get(uid));
                            }
                        }
                        finish(posts);
                    }
                });
            }
        });
    }

    /**
     * The posts of one user.
     */
    static void show(Context ctx, final String uid) {
        getBeautyCameraDB(ctx).child("posts").child(uid).addListenerForSingleValueEvent(new Listener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Post> posts = new ArrayList<>();
                // A user with no posts node gives a null value, which produces an empty list.
                addPosts(posts, uid, (Map<String, Object>) dataSnapshot.getValue());
                finish(posts);
            }
        });
    }

    /**
     * The sum of like_count over the user's posts.
     */
    static void getLikeTotalCount(Context ctx, final String uid) {
        getBeautyCameraDB(ctx).child("posts").child(uid).addListenerForSingleValueEvent(new Listener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Post> posts = new ArrayList<>();
                addPosts(posts, uid, (Map<String, Object>) dataSnapshot.getValue());
                int count = 0;
                for (Post post : posts) {
                    // Posts without like_count add nothing; for example, counts of 3, null and 2
                    // total 5.
                    if (post.like_count != null) {
                        count += post.like_count;
                    }
                }
                // The total goes to profileDelegate rather than through finish, so stop does not
                // hold it back.
                if (profileDelegate != null) profileDelegate.onFinishLikesCount(count);
            }
        });
    }

    /**
     * How many users this user follows: the children of followers/<uid>.
     */
    static void getFolloweringsCount(Context ctx, String uid) {
        getBeautyCameraDB(ctx).child("followers").child(uid).addListenerForSingleValueEvent(new Listener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map<String, Object> followings = (Map<String, Object>) dataSnapshot.getValue();
                // A missing followers/<uid> node counts as 0.
                if (profileDelegate != null) profileDelegate.onFinishFollowingsCount(followings == null ? 0 : followings.size());
            }
        });
    }

    /**
     * How many users follow this user: those whose followers/<follower> holds uid.
     */
    static void getFollowersCount(Context ctx, final String uid) {
        // Reads every follower's node, because the only way to find who follows uid is to scan
        // each one.
        getBeautyCameraDB(ctx).child("followers").addListenerForSingleValueEvent(new Listener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map<String, Object> all = (Map<String, Object>) dataSnapshot.getValue();
                int count = 0;
                if (all != null) {
                    for (Object followings : all.values()) {
                        // Each value is one follower's map of followed uids; a key equal to uid
                        // means that follower follows uid.
                        if (((Map<String, Object>) followings).containsKey(uid)) {
                            count++;
                        }
                    }
                }
                if (profileDelegate != null) profileDelegate.onFinishFollowersCount(count);
            }
        });
    }

    /**
     * Whether the signed-in user follows uid, given to follerDelegate.
     */
    static void isUserFollowings(Context ctx, String uid) {
        String myUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The node followers/<me>/<uid> exists only while the follow stands, so a non-null value
        // means true.
        getBeautyCameraDB(ctx).child("followers").child(myUid).child(uid).addListenerForSingleValueEvent(new Listener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (follerDelegate != null) follerDelegate.isFollowings(dataSnapshot.getValue() != null);
            }
        });
    }

    static void SetFollowers(Context ctx, String uid) {
        String myUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> follow = new HashMap<>();
        follow.put("created_at", currentTimeSecsUTC());
        // updateChildren merges into the node, so following again only refreshes created_at.
        getBeautyCameraDB(ctx).child("followers").child(myUid).child(uid).updateChildren(follow);
        isUserFollowings(ctx, uid);
    }

    static void SetUnFollowers(Context ctx, String uid) {
        String myUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // With the node removed, the isUserFollowings call that follows reads null and reports
        // false.
        getBeautyCameraDB(ctx).child("followers").child(myUid).child(uid).removeValue();
        isUserFollowings(ctx, uid);
    }

    static void deleteBlockedUser(Context ctx, String uid) {
        String myUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Removes the entry in blockedUsers for this pair; no delegate is told.
        getBeautyCameraDB(ctx).child("blockedUsers").child(myUid).child(uid).removeValue();
    }

    private static void finish(ArrayList<Post> posts) {
        // A null delegate or a set stop flag drops the list without any callback.
        if (!stop && delegate != null) {
            delegate.onFinish(posts);
        }
    }

    /**
     * Adds the posts stored under posts/<uid>; the poster is that user.
     */
    private static void addPosts(ArrayList<Post> posts, String uid, Map<String, Object> values) {
        // A null map means the user has no posts node, so nothing is added.
        if (values == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Each child of the user's node is one post, and its key becomes Post.key.
            Map<String, Object> value = (Map<String, Object>) entry.getValue();
            Post post = new Post();
            post.key = entry.getKey();
            post.image_url = (String) value.get("image_url");
            post.thumb_url = (String) value.get("thumb_url");
            // Read through Number because the database returns whole numbers as Long and
            // fractional ones as Double.
            post.created_at = value.get("created_at") == null ? null : ((Number) value.get("created_at")).doubleValue();
            post.views_count = toLong(value.get("views_count"));
            post.like_count = toLong(value.get("like_count"));
            post.media_type = toLong(value.get("media_type"));
            post.ratio_mode = toLong(value.get("ratio_mode"));
            Map<String, Object> poster = (Map<String, Object>) value.get("poster");
            post.poster = new User();
            // The uid comes from the parent node, not from the stored poster map.
            post.poster.uid = uid;
            if (poster != null) {
                post.poster.username = (String) poster.get("username");
                // Falls back to image_url, which is the key User.toMap writes for profile_url.
                post.poster.profile_url = (String) (poster.get("profile_url") != null ? poster.get("profile_url") : poster.get("image_url"));
                post.poster.country = (String) poster.get("country");
            }
            posts.add(post);
        }
    }

    private static Long toLong(Object value) {
        // Null stays null, so a missing count is kept apart from 0; any Number is cut to a long,
        // so 2.7 becomes 2.
        return value == null ? null : ((Number) value).longValue();
    }

    /**
     * Base for the anonymous listeners: a cancelled read is only logged, so no delegate is called.
     */
    private abstract static class Listener implements ValueEventListener {
        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.w("posts", "Error");
        }
    }
}
