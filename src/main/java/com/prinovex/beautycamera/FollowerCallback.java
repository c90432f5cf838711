package com.prinovex.beautycamera;

/**
 * Receives whether the signed-in user follows the user asked about.
 */
public interface FollowerCallback {
    /**
     * The type is boxed, so an implementation should check for null before unboxing.
     */
    void isFollowings(Boolean isFollowings);
}
