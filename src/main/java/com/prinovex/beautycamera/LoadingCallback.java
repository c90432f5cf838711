/*
 * Callback whose onFinish signals that loading has completed, without passing a result.
 */
package com.prinovex.beautycamera;

public interface LoadingCallback {
    public void onFinish();
}
