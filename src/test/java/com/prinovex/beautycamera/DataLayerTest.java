/*
 * Calls UserService, PostService, ChatService, the push sender and the messaging service directly,
 * without screens, on records written with App.put the way another device would write them.
 * Results come back through static delegate fields that each test points at got::add, so every
 * answer lands in the shared got list in arrival order. The uids and keys helpers remove the
 * oldest answer and turn it into a sorted list of ids. Each test calls a service, runs queued work
 * with App.idle, then inspects got or the stored records read back with App.read.
 */
package com.prinovex.beautycamera;

import static com.prinovex.beautycamera.App.map;
import static com.prinovex.beautycamera.App.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * The services behind the screens on data written as another device would.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context ctx = App.context();
    /**
     * Holds every delegate answer in arrival order; uids and keys remove from the front, so each
     * call consumes the oldest answer.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    private List<String> uids() {
        List<String> uids = new ArrayList<>();
        // Unchecked cast of the oldest answer to a user list; this fails if no answer has arrived
        // yet.
        for (User u : (List<User>) got.remove(0)) uids.add(u.uid);
        java.util.Collections.sort(uids);
        return uids;
    }

    /** userLists gives same-country users without the signed-in one; none there, userLists0 answers. */
    @Test
    public void userListsSameCountryElseFallback() {
        // A Korean locale makes the locale country KR, the country that me, kim and lee hold.
        RuntimeEnvironment.setQualifiers("ko-rKR");
        UserService.delegate = got::add;
        App.signIn("me", "Me");
        App.put("users/me", map("username", "Me", "country", "KR"));
        App.put("users/kim", map("username", "Kim", "country", "KR", "image_url", "file:///k.png"));
        App.put("users/lee", map("username", "Lee", "country", "KR"));
        App.put("users/bob", map("username", "Bob", "country", "US"));
        UserService.userLists(ctx);
        App.idle();
        // Bob is in US and me is the signed-in user, so only kim and lee remain.
        assertEquals(List.of("kim", "lee"), uids());

        // Nobody holds FR, so the fallback answer lists every user except me, bob included.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        UserService.userLists(ctx);
        App.idle();
        assertEquals(List.of("bob", "kim", "lee"), uids());
        // Each call answered exactly once: two answers were taken and none are left.
        assertTrue(got.isEmpty());

        // userLists1 answers with no posts at all, and takes no name from another poster.
        UserService.userLists1(ctx);
        // With no posts stored, the answer is an empty list rather than no answer.
        App.idle();
        assertEquals(List.of(), uids());
        App.put("posts/ann/p1", map("poster", map("username", "Ann")));
        // Bob's post has views but no poster map, so only ann is expected.
        App.put("posts/bob/p2", map("views", 1));
        // Called twice before idling; each call answers on its own, and both answers list only
        // ann.
        UserService.userLists1(ctx);
        UserService.userLists1(ctx);
        App.idle();
        assertEquals(List.of("ann"), uids());
        assertEquals(List.of("ann"), uids());
    }

    /** Counts, follow then unfollow, and posts from postAll, timeline and show; none while stop. */
    @Test
    public void countsFollowsAndPosts() {
        App.signIn("me", "Me");
        // Each row is poster uid, post key and like count.
        for (String[] p : new String[][] {{"me", "p1", "2"}, {"me", "p2", "3"}, {"ann", "p3", "0"}, {"bob", "p4", "0"}}) {
            Post post = new Post();
            post.poster = new User(p[0], p[0] + "Name", "file:///" + p[0]);
            post.like_count = Long.valueOf(p[2]);
            post.image_url = "file:///" + p[1];
            App.put("posts/" + p[0] + "/" + p[1], post.toMap());
        }
        // A record followers/A/B counts as A following B: me follows ann, and ann and bob follow
        // me.
        App.put("followers/me/ann", map("created_at", 1.5));
        App.put("followers/ann/me", map("created_at", 1.5));
        App.put("followers/bob/me", map("created_at", 1.5));
        // Slots hold the followings, followers and likes counts, in that order.
        int[] counts = new int[3];
        PostService.profileDelegate = new ProfileCallback() {
            public void onFinishFollowingsCount(int c) { counts[0] = c; }
            public void onFinishFollowersCount(int c) { counts[1] = c; }
            public void onFinishLikesCount(int c) { counts[2] = c; }
        };
        PostService.getFolloweringsCount(ctx, "me");
        PostService.getFollowersCount(ctx, "me");
        PostService.getLikeTotalCount(ctx, "me");
        App.idle();
        // One following (ann), two followers (ann, bob), and likes 2 + 3 = 5 from me's two posts.
        assertEquals("[1, 2, 5]", java.util.Arrays.toString(counts));

        PostService.follerDelegate = got::add;
        PostService.SetFollowers(ctx, "bob");
        App.idle();
        PostService.SetUnFollowers(ctx, "bob");
        App.idle();
        // The follow answer is true after following and false after unfollowing.
        assertEquals(List.of(true, false), got);
        got.clear();

        PostService.delegate = got::add;
        PostService.postAll(ctx);
        App.idle();
        PostService.timeline(ctx);
        App.idle();
        PostService.show(ctx, "bob");
        App.idle();
        // Answers arrive as postAll, timeline, show. The timeline answer holds only ann's post,
        // and its poster name comes from the stored poster map; it is checked before keys removes
        // it.
        assertEquals("annName", ((List<Post>) got.get(1)).get(0).poster.username);
        // postAll gives every post, sorted here as uid/key.
        assertEquals(List.of("ann/p3", "bob/p4", "me/p1", "me/p2"), keys());
        // timeline gives only posts by users that me follows, which is just ann.
        assertEquals(List.of("ann/p3"), keys());
        // show gives only the named user's posts.
        assertEquals(List.of("bob/p4"), keys());

        PostService.stop = true;
        PostService.postAll(ctx);
        App.idle();
        // With stop set, postAll gives no answer at all.
        assertTrue(got.isEmpty());
    }

    private List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (Post p : (List<Post>) got.remove(0)) keys.add(p.poster.uid + "/" + p.key);
        java.util.Collections.sort(keys);
        return keys;
    }

    /** ChatService.create, then observeChats and observeMessages; memberHash is symmetric. */
    @Test
    public void chatCreateThenObserve() {
        App.signIn("me", "Me");
        App.put("users/me", map("username", "Me", "image_url", "file:///me.png"));
        User me = new User("me", "Me", "file:///me.png");
        // Returns the chat key; the last message is written for the other member too.
        String key = ChatService.create(ctx, new Message("m1", me, "hi"), new Chat("me", "Me", "you", "You"), "you", null);
        App.idle();
        // Swapping the member order gives the same hash, so either side finds the same chat.
        assertEquals(new Chat("you", "You", "me", "Me").memberHash, new Chat("me", "Me", "you", "You").memberHash);
        // lastMessage joins the sender's name and the text as "Me: hi".
        assertEquals("Me: hi", ((Map) read("chats/you/" + key)).get("lastMessage"));

        ChatService.delegate = got::add;
        ChatService.msgDelegate = got::add;
        ChatService.observeChats(ctx);
        ChatService.observeMessages(ctx, key);
        App.idle();
        // The first answer is the chat list, the second the message list for the key.
        Chat chat = ((List<Chat>) got.get(0)).get(0);
        assertEquals(key, chat.key);
        assertTrue(chat.members.containsKey("you"));
        Message message = ((List<Message>) got.get(1)).get(0);
        assertEquals("hi", message.getText());
        // The avatar comes from users/me image_url, not from the Message's own user.
        assertEquals("file:///me.png", message.getUser().getAvatar());

        // A later profile change adds nothing; a chat with no messages, or a sender with no record, still answers.
        App.put("users/me", map("username", "Me2"));
        // The profile write adds no message to the earlier answer, and the next answer in got is
        // the one for "none".
        assertEquals(1, ((List<Message>) got.get(1)).size());
        ChatService.observeMessages(ctx, "none");
        App.idle();
        // A chat with no messages still answers, with an empty list.
        assertTrue(((List<Message>) got.get(2)).isEmpty());
        // The sender uid has no users record, but the message is still built.
        App.put("messages/k2/m", map("sender", map("uid", "ghost"), "content", "boo", "timestamp", 1.5));
        ChatService.observeMessages(ctx, "k2");
        App.idle();
        assertEquals("ghost", ((List<Message>) got.get(3)).get(0).getUser().uid);
    }

    /** saveProfile stores the picture and merges image_url, username, android into users/uid. */
    @Test
    public void saveProfileStoresPictureAndUser() throws Exception {
        App.signIn("me", "Me");
        // Existing fields that saveProfile must keep.
        App.put("users/me", map("token", "t", "country", "KR"));
        UserService.verifyDelegate = got::add;
        UserService.saveProfile(ctx, "New", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        App.idle();
        User user = (User) got.get(0);
        Map stored = (Map) read("users/me");
        // Merged: token and country survive, and username, image_url and android are added.
        assertEquals(map("token", "t", "country", "KR", "username", "New", "image_url", user.profile_url, "android", true), stored);
        // profile_url opens as a URL, and a decoded width of 8 shows the stored picture is the
        // bitmap that was saved.
        try (InputStream in = new java.net.URL(user.profile_url).openStream()) {
            assertEquals(8, BitmapFactory.decodeStream(in).getWidth());
        }
        // A user with no existing record still gets one, and the delegate answers a second time.
        App.signIn("solo", "Solo");
        UserService.saveProfile(ctx, "Solo", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        App.idle();
        assertEquals("Solo", ((Map) read("users/solo")).get("username"));
        assertEquals(2, got.size());
    }

    /** sendMessagePush POSTs the message to the push endpoint with the server key. */
    @Test
    public void messagePushReachesEndpoint() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Capacity 2: the Authorization header first, then the body.
        BlockingQueue<String> got = new ArrayBlockingQueue<>(2);
        server.createContext("/", x -> {
            got.add(x.getRequestHeaders().getFirst("Authorization"));
            // The \A delimiter makes the whole body a single token.
            got.add(new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        server.start();
        System.setProperty(HttpUtil.ENDPOINT_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/fcm/send");
        try {
            UserService.sendMessagePush(ctx, true, "tok", "hello");
            // Waits up to 200 rounds of 50 ms for both items, running queued work each round.
            for (int i = 0; i < 200 && got.size() < 2; i++) {
                Thread.sleep(50);
                App.idle();
            }
        } finally {
            System.clearProperty(HttpUtil.ENDPOINT_PROPERTY);
            server.stop(0);
        }
        assertEquals(2, got.size());
        // The server key is sent in the form key=..., so only the prefix is checked.
        assertTrue(got.poll().startsWith("key="));
        JSONObject body = new JSONObject(got.poll());
        assertEquals("tok", body.getString("to"));
        assertEquals("hello", body.getJSONObject("notification").getString("text"));
    }

    /** A received push logs its data and its notification body. */
    @Test
    public void pushReceivedIsLogged() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A data-only message logs its data map.
        service.onMessageReceived(new RemoteMessage.Builder("to@fcm").addData("k", "v").build());
        Bundle bundle = new Bundle();
        // These bundle keys give the RemoteMessage a notification with body "Hi there", so the
        // second log line comes from the notification branch.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "Hi there");
        service.onMessageReceived(new RemoteMessage(bundle));
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FCM Service")) logs.add(item.msg);
        // Exactly these two lines, in order, under the FCM Service tag.
        assertEquals(List.of("Message data payload: {k=v}", "Message Notification Body: Hi there"), logs);
    }

    /**
     * create writes the signed-in user with the network's country, the country updates
     * overwrite it, and isAndroidUser reads the record back; setBlockUser marks both records.
     */
    @Test
    public void userRecordsFromDevice() {
        App.signIn("me", "Me");
        // The network country comes from the shadow TelephonyManager, in lower case.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("kr");
        UserService.create(ctx);
        App.idle();
        // The username and avatar come from the sign-in, and the country is stored upper-cased as
        // KR.
        assertEquals(map("username", "Me", "image_url", "file:///avatars/me.png", "country", "KR"), read("users/me"));
        // updateCountry2 takes its country from the argument, also upper-cased.
        UserService.updateCountry2(ctx, "jp");
        App.idle();
        assertEquals("JP", ((Map) read("users/me")).get("country"));
        // updateCountry reads the network country again, so KR overwrites JP.
        UserService.updateCountry(ctx);
        UserService.verifyDelegate = got::add;
        UserService.isAndroidUser(ctx, new User("me", null, null));
        UserService.isAndroidUser(ctx, new User("nobody", null, null));
        App.idle();
        assertEquals("KR", ((Map) read("users/me")).get("country"));
        // The stored users/me has no android field, so isAndroid comes back false.
        assertEquals(false, ((User) got.get(0)).isAndroid);
        // A user with no record still answers, with a null username.
        assertEquals(null, ((User) got.get(1)).username);

        UserService.setBlockUser("room", "bob");
        App.idle();
        // Two records are written: one under the room marking me blocked, and one under me naming
        // the room as channelID; the keys are used as stored.
        assertEquals(true, ((Map) read("rooms/room/blockedUesrs/me")).get("blocked"));
        assertEquals("room", ((Map) read("users/me/blockedUesrs/bob")).get("channelID"));
    }

    /** Rule: User.toMap uses the stored keys and leaves out nulls, so a merge keeps stored fields. */
    @Test
    public void userToMapLeavesOutNulls() {
        User full = new User("u", "Ann", "file:///a");
        full.setToken("t");
        full.country = "KR";
        full.isAndroid = false;
        // All five fields set, so all five keys appear under their stored names.
        assertEquals(map("username", "Ann", "image_url", "file:///a", "token", "t", "country", "KR", "android", false), full.toMap());
        App.put("users/u", map("token", "t", "country", "KR"));
        // image_url is null and left out; App.put merges, so token and country survive.
        App.put("users/u", new User("u", "Bo", null).toMap());
        assertEquals(map("username", "Bo", "token", "t", "country", "KR"), read("users/u"));
    }

    /** MessagesFixtures builds messages from the signed-in user. */
    @Test
    public void messagesFixtures() {
        App.signIn("me", "Me");
        // Fixtures take their user from the current sign-in.
        Message image = MessagesFixtures.getImageMessage();
        assertNotNull(image.getImageUrl());
        assertEquals("me", image.getUser().uid);
        assertEquals("file:///avatars/me.png", image.getUser().getAvatar());
        assertNotNull(MessagesFixtures.getTextMessage().getText());
        int n = MessagesFixtures.getMessages(null).size();
        // Only a range is checked, from 10 to 50.
        assertTrue(n >= 10 && n <= 50);
        FirebaseAuth.getInstance().signInWithUser(new FirebaseUser("solo", null, "Solo", null));
        // After the sign-in is swapped for a user created with null fields, a new Author has no
        // avatar.
        assertNull(new Author().getAvatar());
    }
}
