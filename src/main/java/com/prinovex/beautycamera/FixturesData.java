/*
 * Supplies random sample data for chat fixtures. Each getter picks from a fixed list with a shared
 * SecureRandom, and getRandomId derives a numeric id from a random UUID.
 */
package com.prinovex.beautycamera;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Sample ids, image urls and texts for MessagesFixtures.
 */
abstract class FixturesData {

    /**
     * Shared by every getter; nextInt(size) keeps each index within its list.
     */
    static SecureRandom rnd = new SecureRandom();

    static final ArrayList<String> images = new ArrayList<>(Arrays.asList(
            "http://www.photoapp.example/samples/1.jpg",
            "http://www.photoapp.example/samples/2.jpg",
            "http://www.photoapp.example/samples/3.jpg"));

    static final ArrayList<String> messages = new ArrayList<>(Arrays.asList(
            "Hello!",
            "Nice picture",
            "Which effect is that?",
            "See you later"));

    static String getRandomId() {
        // The UUID's low 64 bits printed as a signed decimal, so an id may begin with a minus
        // sign.
        return Long.toString(UUID.randomUUID().getLeastSignificantBits());
    }

    static String getRandomImage() {
        return images.get(rnd.nextInt(images.size()));
    }

    static String getRandomMessage() {
        return messages.get(rnd.nextInt(messages.size()));
    }
}
