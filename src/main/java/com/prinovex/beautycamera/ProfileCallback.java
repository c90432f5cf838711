/*
 * A callback that receives the followings, followers and likes counts as ints when they finish
 * loading.
 */
package com.prinovex.beautycamera;

public interface ProfileCallback {
    public void onFinishFollowingsCount(int count);
    public void onFinishFollowersCount(int count);
    public void onFinishLikesCount(int count);
}
