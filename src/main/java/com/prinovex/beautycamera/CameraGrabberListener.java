/*
 * Callbacks reporting that camera setup succeeded, or failed with an error text.
 */
package com.prinovex.beautycamera;

public interface CameraGrabberListener {
    void onCameraInitialized();
    void onCameraError(String e);
}
