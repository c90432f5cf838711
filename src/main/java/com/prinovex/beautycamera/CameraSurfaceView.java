package com.prinovex.beautycamera;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * GLSurfaceView that asks for an OpenGL ES context picked from the device's reported version, with
 * an 8-bit RGBA, 24-bit depth config.
 */
public class CameraSurfaceView extends GLSurfaceView {
    private int width, height;
    /**
     * EGL attribute key for the requested client API version, paired with glVersion in
     * createContext.
     */
    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static double glVersion = 3;

    /**
     * Builds a context with client version (int) glVersion, which is 3 as set here, and no shared
     * context.
     */
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, (int) glVersion, EGL10.EGL_NONE};
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo deviceInfo = manager.getDeviceConfigurationInfo();

        // reqGlEsVersion packs major in the high 16 bits: 0x20000 is 2.0, 0x30000 is 3.0, so only
        // a 2.x device takes this branch.
        if (deviceInfo.reqGlEsVersion >= 0x20000 && deviceInfo.reqGlEsVersion < 0x30000) {
            // OpenGL ES 2.0
            setEGLContextClientVersion(2);
        } else {
            // 3.x devices get ES 3; 1.x devices and those below set no version at all.
            if (deviceInfo.reqGlEsVersion >= 0x30000) {
                // OpenGL ES 3.0
                setEGLContextClientVersion(3);
            }
        }

        // Red, green, blue, alpha 8 bits each, 24-bit depth, no stencil; must be set before the
        // renderer is attached.
        setEGLConfigChooser(8, 8, 8, 8, 24, 0);
    }
}
