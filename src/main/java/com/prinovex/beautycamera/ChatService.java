/*
 * Writes and watches chat data in the Firebase realtime database. create writes a message under
 * messages/<chatKey>, mirrors the chat summary under chats/<uid> for both members and leaves a
 * notice under mstatus for the receiver. observeChats and observeMessages attach persistent
 * listeners that rebuild a list on every change and hand it to the static delegate or msgDelegate,
 * so those must be set before data arrives. In observeMessages, each message's sender is resolved
 * by a separate one-shot read of users/<uid> before the list is reported.
 */
package com.prinovex.beautycamera;

import android.content.Context;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ChatService {

    /**
     * Returns the key the chat is stored under; a null chatKey starts a new chat under a fresh
     * push key. Needs a signed-in user and changes chat.lastMessage and message.timestamp as a
     * side effect.
     */
    static String create(Context context, Message message, Chat chat, String otherUid, String chatKey) {

        DatabaseReference db = PostService.getBeautyCameraDB(context);

        String myUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String sender = message.getUser().username;
        String content = message.getText();
        // Summary text shown in the chat list, e.g. sender sam and text hi give "sam: hi".
        String lastMessage = sender + ": " + content;
        chat.lastMessage = lastMessage;

        String chatKey1;
        message.timestamp = PostService.currentTimeSecsUTC();
        Map<String, Object> postValues = new HashMap<>();
        Map childUpdates = new HashMap();
        postValues.put("title", chat.title);
        postValues.put("memberHash", chat.memberHash);
        postValues.put("members", chat.members);
        postValues.put("lastMessage", lastMessage);
        postValues.put("lastMessageSent", message.timestamp);

        // push() only generates a key on the client and writes nothing; that key is used only when
        // chatKey is null.
        DatabaseReference db2 = db.child("chats").child(myUid).push();
        if (chatKey == null) {
            chatKey1 = db2.getKey();
        } else {
            chatKey1 = chatKey;

        }
        // The same key under both members' chat lists makes them share one summary entry and one
        // messages thread.
        DatabaseReference db3 = db.child("chats").child(myUid).child(chatKey1);
        DatabaseReference db4 = db.child("chats").child(otherUid).child(chatKey1);

        DatabaseReference db5 = db.child("messages").child(chatKey1).push();

        Map<String, Object> message1 = new HashMap<>();
        message1.put("content", content);

        Map<String, Object> sender0 = new HashMap();
        sender0.put("uid", myUid);
        sender0.put("username", sender);
        message1.put("sender", sender0);
        message1.put("timestamp", message.timestamp);
        // Each message is stored under its own push key, with sender uid and username copied in
        // alongside content and timestamp.
        db5.updateChildren(message1);

        DatabaseReference db6;
        // One mstatus entry per chat per receiver; each new message overwrites it, so only the
        // latest sender, content and chat key remain.
        db6 = db.child("mstatus").child(otherUid).child(chatKey1);
        Map<String, Object> mstatus1 = new HashMap<>();
        mstatus1.put("sender", message.getUser().username);
        mstatus1.put("content", content);
        mstatus1.put("chat_key", chatKey1);

        // These are separate updateChildren calls rather than one multi-path update, so each write
        // succeeds or fails on its own; merging leaves other children of the node in place.
        db3.updateChildren(postValues);
        db4.updateChildren(postValues);
        db6.updateChildren(mstatus1);

        return chatKey1;
    }

    /**
     * Receives each rebuilt chat list; it is called without a null check, so it must be set before
     * observeChats.
     */
    static ChatDelegate delegate;

    /**
     * Returns quietly when nobody is signed in. Every call attaches another listener that is never
     * removed here, and each firing clears and refills the same list instance, so the delegate
     * should copy it if it keeps it.
     */
    static void observeChats(Context context) {

        DatabaseReference mDatabase = PostService.getBeautyCameraDB(context);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        String uid = currentUser.getUid();
        DatabaseReference mDatabase2 = mDatabase.child("chats").child(uid);
        final ArrayList<Chat> chats = new ArrayList<>();
        mDatabase2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (chats != null && !chats.isEmpty())
                    chats.clear();

                Chat chat;
                // The node arrives as a map from chat key to chat fields; null means the user has
                // no chats, and an empty list is reported.
                Map<String, HashMap> value = (HashMap) dataSnapshot.getValue();
                if (value == null) {
                    chat = new Chat();
                    ChatService.delegate.onFinish(chats);
                    return;
                }

                for (Map.Entry<String, HashMap> entry: value.entrySet()) {
                    Map<String, Object> data = entry.getValue();
                    chat = new Chat();
                    chat.title = (String) data.get("title");
                    chat.memberHash = (String) data.get("memberHash");
                    chat.lastMessage = (String) data.get("lastMessage");
                    chat.lastMessageSent = (Double) data.get("lastMessageSent");
                    chat.members = (HashMap) data.get("members");
                    chat.key = entry.getKey();
                    Log.d("test", "test");
                    chats.add(chat);
                }
                ChatService.delegate.onFinish(chats);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error");
            }
        });

    }

    /**
     * Receives the message list for the observed chat once every sender has been resolved.
     */
    static MessageDelegate msgDelegate;
    /**
     * Needs a signed-in user. The outer listener fires on every change to messages/<chatKey>, and
     * each firing starts one user read per message.
     */
    static void observeMessages(Context context, String chatKey) {
        DatabaseReference mDatabase = PostService.getBeautyCameraDB(context);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        String uid = currentUser.getUid();
        DatabaseReference mDatabase2 = mDatabase.child("messages").child(chatKey);
        mDatabase2.addValueEventListener(new ValueEventListener() {
            // Held in the listener, so the same list is cleared and refilled on every change.
            final ArrayList<Message> messages = new ArrayList<>();

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (messages != null && !messages.isEmpty())
                    messages.clear();

                Map<String, HashMap> value = (HashMap) dataSnapshot.getValue();
                // An empty or missing chat reports an empty list.
                if (value == null) {
                    msgDelegate.onFinish(messages);
                    return;
                }
                for (Map.Entry<String, HashMap> entry: value.entrySet()) {
                    Map<String, Object> data = entry.getValue();
                    HashMap sender = (HashMap) data.get("sender");
                    String uid = (String) sender.get("uid");
                    String username = (String) sender.get("username");
                    Log.d("test", "test");

                    final String key = entry.getKey();
                    // Load the sender's profile once, then report once every message is resolved
                    mDatabase.child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Map<String, Object> values = (HashMap<String, Object>) dataSnapshot.getValue();
                            // A missing user record yields a User with null token, name and image
                            // URL rather than failing.
                            if (values == null) values = new HashMap<>();
                            User user = new User();
                            user.accesstoken = (String) values.get("token");
                            user.username = (String) values.get("username");
                            user.uid = dataSnapshot.getKey();
                            user.profile_url = (String) values.get("image_url");
                            String content = (String) data.get("content");
                            Double timestamp = (Double) data.get("timestamp");
                            Calendar calendar = Calendar.getInstance();
                            // Stored timestamps are seconds; multiplying by 1000 gives Calendar's
                            // milliseconds, e.g. 1.5e9 s becomes 1.5e12 ms.
                            calendar.setTimeInMillis(timestamp.longValue() * 1000L);
                            Date createdAt = calendar.getTime();
                            Message message = new Message(key, user, content, createdAt);

                            messages.add(message);
                            // Reports only when resolved messages equal the entry count: with
                            // three messages, the third user read to return triggers it, so list
                            // order follows read completion; a cancelled read leaves the count
                            // short and nothing is reported.
                            if (value.size() == messages.size())
                                msgDelegate.onFinish(messages);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.w("posts", "Error");
                        }
                    });
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error");
            }
        });

    }


}
