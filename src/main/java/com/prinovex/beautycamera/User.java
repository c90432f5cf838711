package com.prinovex.beautycamera;

import com.google.firebase.database.Exclude;
import com.stfalcon.chatkit.commons.models.IUser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A user as stored under users/<uid>; Serializable so it can be passed in an Intent. The database
 * keys differ from the field names: profile_url is "image_url", accesstoken "token", isAndroid
 * "android".
 */
public class User implements Serializable, IUser {
    String uid;
    String username;
    String profile_url;
    String accesstoken;
    String country;
    Boolean isAndroid;

    public User() { }

    /**
     * country, accesstoken and isAndroid stay null here, so toMap leaves them out.
     */
    public User(String uid, String username, String profile_url) {
        this.uid = uid;
        this.username = username;
        this.profile_url = profile_url;
    }

    /**
     * This value is stored under the database key "token".
     */
    public void setToken(String token) {
        this.accesstoken = token;
    }

    /**
     * Null fields are left out, so an updateChildren merge keeps the values already stored.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        put(result, "username", username);
        put(result, "image_url", profile_url);
        put(result, "token", accesstoken);
        put(result, "country", country);
        // isAndroid is a boxed Boolean, so when it is unset nothing is written, rather than false.
        put(result, "android", isAndroid);
        return result;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * Presence is not stored in the database, so nobody shows as online.
     */
    public boolean isOnline() {
        return false;
    }

    @Override
    public String getId() {
        // The uid doubles as the chat user's id, so a User built without a uid returns null here.
        return uid;
    }

    @Override
    public String getName() {
        return username;
    }

    @Override
    public String getAvatar() {
        return profile_url;
    }
}
