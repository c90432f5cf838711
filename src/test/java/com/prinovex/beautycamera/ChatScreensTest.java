/*
 * Drives the chat screens and the blocked-users screen under Robolectric, reaching each through
 * the taps a user would make, then checks both the views and the records that App keeps. Each test
 * starts from App.reset with "me" signed in and a users/me record. It writes its input records
 * with App.put and runs queued work with App.idle before it asserts. The conversation test starts
 * a local HttpServer and points the push endpoint system property at it, so the outgoing push body
 * can be captured. The private helpers turn user lists and bound message rows into strings that
 * can be compared.
 */
package com.prinovex.beautycamera;

import static com.prinovex.beautycamera.App.map;
import static com.prinovex.beautycamera.App.read;
import static com.prinovex.beautycamera.App.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The chat screens and the blocked list, each reached as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    @Before
    public void setUp() throws Exception {
        // Runs first, so the sign-in and the users/me record written below are not wiped by the
        // reset.
        App.reset();
        App.signIn("me", "Me");
        App.put("users/me", map("username", "Me"));
    }

    /**
     * The new-message list shows same-country users but not me; with nobody in my country
     * it falls back to the other users; a click opens the conversation with that user.
     */
    @Test
    public void newMessageListByCountry() throws Exception {
        // Takes the country from the device locale, so the test matches whatever locale
        // Robolectric runs under instead of a fixed code.
        String country = App.context().getResources().getConfiguration().locale.getCountry();
        App.put("users/me", map("country", country));
        App.put("users/ann", map("username", "Ann", "country", country));
        App.put("users/bob", map("username", "Bob", "country", "ZZ"));
        // Ann shares the locale country and Bob does not, so only ann is expected; me matches too
        // but is never listed.
        assertEquals("[ann]", uids(newMessageList().users));

        // Me and Ann now share YY, yet both users are expected. So matching goes by the locale
        // country, which nobody holds any more, and the fallback lists everyone but me.
        App.put("users/me", map("country", "YY"));
        App.put("users/ann", map("country", "YY"));
        NewMsgListActivity list = newMessageList();
        assertEquals("[ann, bob]", uids(list.users));
        // uids sorts a copy, so index 1 here is whichever user the screen placed second; the uid
        // check below compares against that same entry.
        row(list, list.recyclerView, 1).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomLayoutMessagesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(list.users.get(1).uid, ((User) intent.getSerializableExtra("selectedUser")).uid);
    }

    /**
     * A new conversation: two sent messages show oldest first, the chat is written for
     * both users, and the push reaches the other user's token; an empty input sends nothing.
     */
    @Test
    public void conversationSendsAndPushes() throws Exception {
        App.put("users/bob", map("username", "Bob", "token", "tok-bob", "android", true));
        // The HttpServer handler runs on its own thread, so each request body is handed to the
        // test through a thread-safe queue.
        final BlockingQueue<String> pushes = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port; the real port is read back when the endpoint
        // property is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            pushes.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends a response with no body, and closing the exchange ends the
            // request so the sender is not left waiting.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Set before the activity is built, so the push goes to the local server.
        System.setProperty("beautycamera.push.endpoint", "http://127.0.0.1:" + server.getAddress().getPort() + "/send");
        try {
            Intent intent = new Intent(App.context(), CustomLayoutMessagesActivity.class)
                    .putExtra("selectedUser", new User("bob", "Bob", null));
            CustomLayoutMessagesActivity chat = Robolectric.buildActivity(CustomLayoutMessagesActivity.class, intent).setup().get();
            MessageInput input = chat.findViewById(R.id.input);
            // The third text is only spaces; the assertions expect it not to be sent and to stay
            // in the input box.
            for (String text : new String[] {"hello", "again", "  "}) {
                input.getInputEditText().setText(text);
                input.getButton().performClick();
                // Runs queued work after each send, so each message and its records are written
                // before the next tap.
                App.idle();
            }
            MessagesListAdapter<Message> adapter = chat.messagesAdapter;
            RecyclerView list = chat.findViewById(R.id.messagesList);
            // Two items, not three: the blank text was dropped.
            assertEquals(2, adapter.getItemCount());
            // Position 0 is the newest, so the second message sent, "again", binds first and
            // "hello" second.
            assertEquals("again", bound(adapter, list, 0));
            assertEquals("hello", bound(adapter, list, 1));
            assertEquals("  ", input.getInputEditText().getText().toString());
            // The chat is stored under both members with the same key, and the other member's copy
            // carries a title that joins both names.
            assertNotNull(read("chats/me/" + chat.chatKey));
            assertEquals("Me, Bob", ((Map<?, ?>) read("chats/bob/" + chat.chatKey)).get("title"));

            String push = null;
            // Waits up to 200 polls of 50 ms, about ten seconds, running queued work between
            // polls; push stays null if nothing arrives in that time.
            for (int i = 0; i < 200 && push == null; i++) {
                App.idle();
                push = pushes.poll(50, TimeUnit.MILLISECONDS);
            }
            JSONObject json = new JSONObject(push);
            assertEquals("tok-bob", json.getString("to"));
            // Only the prefix is fixed: the notification text starts with the sender's name and a
            // colon.
            assertTrue(json.getJSONObject("notification").getString("text").startsWith("Me: "));
        } finally {
            // Cleared in finally, so a failed assertion doesn't leave the endpoint property set or
            // the server running for later tests.
            System.clearProperty("beautycamera.push.endpoint");
            server.stop(0);
        }
    }

    /**
     * The messages tab lists a stored chat by its title; a click opens the conversation
     * with the chat key and the other member.
     */
    @Test
    public void chatsTabOpensConversation() throws Exception {
        // Bob has a user record with an image; the later ghost chat deliberately has none.
        App.put("users/bob", map("username", "Bob", "image_url", "file:///bob.png"));
        // The returned chat key is what the dialog click must pass on in the intent.
        String key = ChatService.create(App.context(), new Message(null, new User("me", "Me", null), "hi"),
                new Chat("me", "Me", "bob", "Bob"), "bob", null);
        Activity activity = App.launch().get();
        activity.findViewById(R.id.tab_messages).performClick();
        // Lets the messages tab load the stored chats before the adapter is read.
        App.idle();
        DialogsList list = activity.findViewById(R.id.dialogsList);
        // Unchecked cast; the list's adapter is taken to hold Dialog0 items.
        DialogsListAdapter<Dialog0> adapter = (DialogsListAdapter<Dialog0>) list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals("Me, Bob", adapter.getItems().get(0).getDialogName());

        row(activity, list, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomLayoutMessagesActivity.class.getName(), intent.getComponent().getClassName());
        // The click carries the stored chat key, so the conversation opens the existing chat
        // instead of creating a new one.
        assertEquals(key, intent.getStringExtra("chatKey"));
        assertEquals("bob", ((User) intent.getSerializableExtra("selectedUser")).uid);

        // A member without a user record still gets a dialog.
        ChatService.create(App.context(), new Message(null, new User("me", "Me", null), "boo"),
                new Chat("me", "Me", "ghost", "Ghost"), "ghost", null);
        App.idle();
        // The ghost chat shows up as a second dialog even though users/ghost was never written.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * The blocked list shows each blocked user; unblock asks, and OK removes the row and
     * the record; the close button finishes.
     */
    @Test
    public void blockedUsersUnblock() throws Exception {
        // Each blocked entry is keyed by the lower-cased name, so the key can be rebuilt from the
        // row text.
        App.put("blockedUsers/me/ann", map("image_url", "file:///ann.png", "name", "Ann"));
        App.put("blockedUsers/me/bob", map("image_url", "file:///bob.png", "name", "Bob"));
        BlockedActivity blocked = App.open(App.tab(R.id.tab_profile), R.id.blocked, BlockedActivity.class);
        RecyclerView list = blocked.findViewById(R.id.blockList);
        assertEquals(2, list.getAdapter().getItemCount());
        // Reads the row's name first, so the test can find which record the unblock removed, for
        // example Ann to ann.
        String name = ((TextView) row(blocked, list, 0).findViewById(R.id.name)).getText().toString();
        row(blocked, list, 0).findViewById(R.id.unblock).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the confirmed unblock write its removal before the row count and the records are
        // checked.
        App.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(read("blockedUsers/me/" + name.toLowerCase()));
        // The parent node stays because one blocked user is still left.
        assertNotNull(read("blockedUsers/me"));

        // A list update while the dialog is open: OK still unblocks the row that was tapped.
        String last = ((TextView) row(blocked, list, 0).findViewById(R.id.name)).getText().toString();
        row(blocked, list, 0).findViewById(R.id.unblock).performClick();
        // Cat arrives while the dialog is open and changes the list, so the check below uses the
        // tapped name, not whatever row 0 now holds.
        App.put("blockedUsers/me/cat", map("name", "Cat"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        App.idle();
        assertNull(read("blockedUsers/me/" + last.toLowerCase()));
        // After the unblock, Cat is the only entry left, so it sits at row 0.
        assertEquals("Cat", ((TextView) row(blocked, list, 0).findViewById(R.id.name)).getText().toString());

        blocked.findViewById(R.id.prev).performClick();
        // The close button only finishes the screen; no record is touched.
        assertTrue(blocked.isFinishing());
        // Once destroyed, the screen hears no more changes.
        ActivityController<BlockedActivity> again = Robolectric.buildActivity(BlockedActivity.class).setup();
        App.idle();
        again.destroy();
        App.put("blockedUsers/me/dan", map("name", "Dan"));
        // Dan is written after destroy, and the size stays 1 because the destroyed screen no
        // longer receives changes.
        assertEquals(1, again.get().blockDatas.size());
    }

    /**
     * Opens the messages tab, taps the new-message button and returns the NewMsgListActivity that
     * the tap starts.
     */
    private static NewMsgListActivity newMessageList() throws Exception {
        return App.open(App.tab(R.id.tab_messages), R.id.new_message, NewMsgListActivity.class);
    }

    private static String uids(List<User> users) {
        List<String> uids = new ArrayList<>();
        for (User user : users) {
            uids.add(user.uid);
        }
        // Sorted so the result doesn't depend on the order in which the screen loaded the users.
        Collections.sort(uids);
        return uids.toString();
    }

    /** The text of the message at an adapter position (0 is the newest). */
    private static String bound(MessagesListAdapter<Message> adapter, RecyclerView list, int position) {
        // Creates and binds a holder by hand instead of laying out the list, so the text at any
        // position can be read without scrolling; the holder's item view is itself the TextView.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView).getText().toString();
    }
}
