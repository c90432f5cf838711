/*
 * Static native entry points to the scene renderer. Renderer calls initAssetManager once. For each
 * selection it calls releaseScene, selectScene2, init and then setSource, and on each drawn frame
 * it calls setDest followed by render.
 */
package com.prinovex.beautycamera;

import android.content.res.AssetManager;

import java.nio.ByteBuffer;

public class Scene {
    public static native void initAssetManager(AssetManager am);

    public static native void selectScene(String scene, String texture);

    public static native void selectScene2(String scene, String baseDir, String texture, String animInfo, 
    											String ear, String glass, String hat, String mustache, 
    											boolean bigEye, boolean vLine, int position, int visibility, int headgear);

    public static native void init(int contextId, int sessionId, int numFeaturePoints);

    public static native void setSource(ByteBuffer yBuffer, ByteBuffer uvBuffer, int width, int height, int rotation);

    public static native void setDest(int width, int height, int orientation, int mirror);

    public static native void render();

    public static native void releaseScene();

    public static native void test(ResourceInfo resources);
}
