/*
 * Shows the conversation with one other user and sends new messages to it. onCreate reads the
 * selected user and an optional chat key from the intent, builds the sender from the signed-in
 * Firebase user, and attaches a chatkit adapter that loads images with Picasso. It registers
 * itself as ChatService's message delegate, so each list ChatService delivers reaches onFinish,
 * which sorts it and replaces what the adapter shows. send writes through ChatService.create,
 * starts observing once a new chat has a key, and asks UserService about the recipient;
 * onVerifyAndroidFinish then pushes the text send kept in lastText.
 */
package com.prinovex.beautycamera;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The conversation with selectedUser. With a chatKey it shows that chat's messages; the first
 * message sent without one starts the chat. Each message sent is pushed to the other user.
 */
public class CustomLayoutMessagesActivity extends AppCompatActivity implements MessageDelegate, VerifyCallback {

    User selectedUser;
    User me;
    String chatKey;
    String lastText;
    MessagesListAdapter<Message> messagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_layout_messages);

        selectedUser = (User) getIntent().getSerializableExtra("selectedUser");
        chatKey = getIntent().getStringExtra("chatKey");
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no display name the email is used; this name also prefixes every push text.
        me = new User(currentUser.getUid(),
                currentUser.getDisplayName() != null ? currentUser.getDisplayName() : currentUser.getEmail(), null);
        ((TextView) findViewById(R.id.name)).setText(selectedUser.username);

        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {
                Picasso.with(CustomLayoutMessagesActivity.this).load(url).into(imageView);
            }
        };
        MessageHolders holders = new MessageHolders()
                .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class,
                        R.layout.item_custom_incoming_image_message);
        // Passing me.uid as the sender id makes chatkit lay out this user's messages as outgoing
        // and everyone else's as incoming.
        messagesAdapter = new MessagesListAdapter<>(me.uid, holders, imageLoader);
        ((MessagesList) findViewById(R.id.messagesList)).setAdapter(messagesAdapter);

        // The delegate is a static field, so the last activity to set it receives the message
        // lists.
        ChatService.msgDelegate = this;
        if (chatKey != null) {
            // With no key yet there is nothing to observe; observation starts in send once the
            // first message creates the chat.
            ChatService.observeMessages(this, chatKey);
        }

        ((MessageInput) findViewById(R.id.input)).setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                return send(input.toString());
            }
        });
    }

    boolean send(String text) {
        // Returning false for empty or whitespace-only input leaves chatkit's input field as it
        // was; true lets it clear.
        if (text.trim().isEmpty()) {
            return false;
        }
        Message message = new Message(null, me, text);
        Chat chat = new Chat(me.uid, me.username, selectedUser.uid, selectedUser.username);
        // Taken before create replaces chatKey, so observation starts only for the message that
        // created the chat and is not registered again on later sends.
        boolean isNew = chatKey == null;
        chatKey = ChatService.create(this, message, chat, selectedUser.uid, chatKey);
        if (isNew) {
            ChatService.observeMessages(this, chatKey);
        }
        // Kept because the push is built later, in onVerifyAndroidFinish, after UserService
        // answers.
        lastText = text;
        UserService.verifyDelegate = this;
        UserService.isAndroidUser(this, selectedUser);
        return true;
    }

    /**
     * The messages of the chat, oldest first.
     */
    @Override
    public void onFinish(ArrayList<Message> messages) {
        // Sorting a copy leaves the caller's list in its own order.
        ArrayList<Message> sorted = new ArrayList<>(messages);
        Collections.sort(sorted, new Comparator<Message>() {
            @Override
            public int compare(Message m1, Message m2) {
                // Times are whole seconds; the keys are in the order the messages were written.
                int byTime = m1.getCreatedAt().compareTo(m2.getCreatedAt());
                // Example: two messages both at 12 seconds compare equal by time, so their ids
                // decide, compared as strings.
                return byTime != 0 ? byTime : m1.getId().compareTo(m2.getId());
            }
        });
        // Clearing first makes each delivery replace the whole list instead of appending to what
        // is already shown.
        messagesAdapter.clear();
        messagesAdapter.addToEnd(sorted, true);
    }

    /**
     * The other user's record: push the last message to their device.
     */
    @Override
    public void onVerifyAndroidFinish(User user) {
        // A user with no access token gets no push; isAndroid is passed on with the token.
        if (user.accesstoken != null) {
            UserService.sendMessagePush(this, user.isAndroid, user.accesstoken, me.username + ": " + lastText);
        }
    }
}
