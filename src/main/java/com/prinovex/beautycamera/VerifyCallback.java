/*
 * Callback that isAndroidUser and saveProfile call with their resulting User.
 */
package com.prinovex.beautycamera;

public interface VerifyCallback {
    void onVerifyAndroidFinish(User user);
}
