/*
 * Builds sample Message objects through static helpers, combining random ids, images and text from
 * FixturesData with details of the Firebase user who is currently signed in. Author details come
 * from FirebaseAuth.getInstance().getCurrentUser(), so a signed-in user with a photo URL must
 * exist before any builder runs, or a NullPointerException follows. getMessages produces a dated
 * batch whose messages reach back in time from a start date.
 */
package com.prinovex.beautycamera;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public final class MessagesFixtures extends FixturesData {

    /**
     * Throws even when reached through reflection, so the class is usable only through its static
     * methods.
     */
    private MessagesFixtures() {
        throw new AssertionError();
    }

    public static Message getImageMessage() {
        Message message = new Message(MessagesFixtures.getRandomId(), MessagesFixtures.getUser(), null);
        message.setImage(new Message.Image(MessagesFixtures.getRandomImage()));
        return message;
    }

    public static Message getVoiceMessage() {
        Message message = new Message(MessagesFixtures.getRandomId(), MessagesFixtures.getUser(), null);
        // rnd.nextInt(200) yields 0 to 199, so the duration falls between 30 and 229.
        message.setVoice(new Message.Voice("http://example.com", rnd.nextInt(200) + 30)); // dummy duration
        return message;
    }

    public static Message getTextMessage() {
        return getTextMessage(getRandomMessage());
    }

    public static Message getTextMessage(String text) {

        Calendar c = Calendar.getInstance();
        ArrayList<Message> messages = new ArrayList<>();
        Message item = new Message(getRandomId(), getUser(), text);
        item.setCreatedAt(c.getTime());
        messages.add(item);

        return new Message(getRandomId(), getUser(), text);
    }

    public static ArrayList<Message> getMessages(Date startDate) {
        ArrayList<Message> messages = new ArrayList<>();

        // Ten groups of one to five messages each give between 10 and 50 messages, and all
        // messages in group i share the same date.
        for (int i = 0; i < 10; i++) {
            int count = rnd.nextInt(5) + 1;
            for (int j = 0; j < count; j++) {

                FirebaseAuth auth = FirebaseAuth.getInstance();
                String userId = auth.getCurrentUser().getUid();
                String username = auth.getCurrentUser().getDisplayName();

                final User user = new User();
                user.uid = "12345";
                user.username = "test";
                user.profile_url = auth.getCurrentUser().getPhotoUrl().toString();


                Message item = new Message("1234", user, "test1234");

                Calendar c = Calendar.getInstance();
                if (startDate != null) {
                    c.setTime(startDate);
                }

                // For i = 3 the message is dated 3 * 3 + 1 = 10 days before startDate, or 10 days
                // before now when startDate is null.
                c.add(Calendar.DATE, -(i * i + 1)); // i ^ 2 + 1 days ago
                item.setCreatedAt(c.getTime());

                messages.add(item);
            }
        }

        return messages;
    }

    private static Author getAuthor() {

        FirebaseAuth auth = FirebaseAuth.getInstance();
        String userId = auth.getCurrentUser().getUid();
        String username = auth.getCurrentUser().getDisplayName();

        Author item = new Author();
        item.uid = userId;
        item.name = username;
        item.avatar = auth.getCurrentUser().getPhotoUrl().toString();
        return item;
    }

    /**
     * Copies the signed-in user's uid, display name and photo URL onto a new User; getAuthor does
     * the same for an Author.
     */
    private static User getUser() {

        FirebaseAuth auth = FirebaseAuth.getInstance();
        String userId = auth.getCurrentUser().getUid();
        String username = auth.getCurrentUser().getDisplayName();

        User item = new User();
        item.uid = userId;
        item.username = username;
        item.profile_url = auth.getCurrentUser().getPhotoUrl().toString();
        return item;


    }
    private static User getUser2() {

        FirebaseAuth auth = FirebaseAuth.getInstance();
        String userId = auth.getCurrentUser().getUid();
        String username = auth.getCurrentUser().getDisplayName();

        User item = new User();
        // Uses the least significant 64 bits of a random UUID, written in decimal, so the id may
        // carry a minus sign.
        String randomId = Long.toString(UUID.randomUUID().getLeastSignificantBits());
        item.uid = randomId;
        item.username = "test";
        item.profile_url = auth.getCurrentUser().getPhotoUrl().toString();
        return item;
    }


}
