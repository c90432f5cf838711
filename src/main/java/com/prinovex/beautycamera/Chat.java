/*
 * Serializable record of a two-person chat, holding a title, a member map, a member hash and the
 * last-message fields; its key is the database node name, filled in on read.
 */
package com.prinovex.beautycamera;

import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Chat implements Serializable {
    String title;
    String memberHash;
    String lastMessage;
    Double lastMessageSent;
    HashMap<String, Object> members;
    String key;

    Chat() { }

    Chat(String myUid, String myUsername, String otherUid, String otherUsername) {
        // XOR of the two uid hashes gives the same value whichever user starts the chat, stored as
        // a decimal string.
        this.memberHash = String.format("%d", myUid.hashCode() ^ otherUid.hashCode());
        this.members = new HashMap<>();
        this.members.put(myUid, true);
        this.members.put(otherUid, true);
        this.title = myUsername + ", " + otherUsername;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("title", title);
        result.put("memberHash", memberHash);
        result.put("lastMessage", lastMessage);
        result.put("lastMessageSent", lastMessageSent);
        result.put("members", members);

        return result;
    }
}
