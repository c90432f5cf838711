/*
 * Declares the Java side of a native face-tracking API called through JNI. It has small holder
 * classes that native calls fill or read, int constants for statuses and options, and static
 * native methods that each return an int status. A Context comes from OpenContext or
 * OpenContextInMemory. OpenSession takes that Context to fill a Session, and RunTracking, the face
 * queries and the parameter setters all take that Session. CloseSession and CloseContext release
 * the two handles.
 */
package com.prinovex.beautycamera;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Data type definitions for the BinaryFace C API.
 **/
public class BinaryFace
{
    // Context
    public static class Context
    {
        /**
         * Handle written by the open calls; 0 until a context is opened.
         */
        public int id = 0;
    }

    /**
     * Filled by the open calls with details of the loaded model data and the library.
     */
    public static class ContextInfo
    {
        public int dataFileVersion;
        public int sdkVersion;
        public int numFeaturePoints;
    }

    // Session
    public static class Session
    {
        /**
         * Handle that OpenSession writes and every per-session call reads.
         */
        public int id = 0;
    }

    /**
     * Input to OpenSession; asyncFaceDetection crosses the native boundary as an int rather than a
     * boolean.
     */
    public static class SessionConfig
    {
        public int maxNumFaces;

        public int asyncFaceDetection;
        public float detectionFps;
        public float framePerSecond;

        public int imageWidth;
        public int imageHeight;

        public float horizontalFov;


    }

    /**
     * Reported back by OpenSession and GetSessionInfo: the config values, plus the count of
     * registered tracking points and a camera matrix.
     */
    public static class SessionInfo
    {
        public int  maxNumFaces;

        public int asyncFaceDetection;
        public float detectionFps;
        public float framePerSecond;

        public int imageWidth;
        public int imageHeight;

        public float horizontalFov;

        public int numTracking3DPoints;

        public FloatBuffer cameraMatrix;

        public SessionInfo() {
            // A direct buffer in native byte order lets native code write floats straight into its
            // memory; 16 floats × 4 bytes = 64 bytes, enough for a 4×4 matrix.
            ByteBuffer bb = ByteBuffer.allocateDirect(16*4); // 16 floats, 4 bytes per float
            bb.order(ByteOrder.nativeOrder());
            cameraMatrix = bb.asFloatBuffer();
            cameraMatrix.position(0);
        }
    }

    // Inference
    public static class NumFaces
    {
        /**
         * Written by GetNumFaces after RunTracking.
         */
        public int numFaces;
    }

    public static class FaceInfo
    {
        /**
         * GetFaceInfo is called with a faceIndex but returns this faceId, and CheckActionTrigger
         * takes the faceId, not the index.
         */
        public int faceId;
        public float score;
    }

    public static class Face3DInfo
    {
        public FloatBuffer rigidMotionMatrix;

        public Face3DInfo() {
            // Allocated like the camera matrix: a direct, native-ordered buffer of 16 floats that
            // native code fills.
            ByteBuffer bb = ByteBuffer.allocateDirect(16*4); // 16 floats, 4 bytes per float
            bb.order(ByteOrder.nativeOrder());
            rigidMotionMatrix = bb.asFloatBuffer();
            rigidMotionMatrix.position(0);
        }
    }

    // Constants
    public static final int BINARYFACE_OK                                       = 0;
    /**
     * Non-zero results of the native calls; callers compare each returned int with these and with
     * BINARYFACE_OK.
     */
    public static final int BINARYFACE_SDK_VERSION_MISMATCH                     = 1;
    public static final int BINARYFACE_FILE_NOT_FOUND                            = 2;
    public static final int BINARYFACE_FILE_CORRUPTED                            = 3;
    public static final int BINARYFACE_INVALID_PARAMETER                         = 4;
    public static final int BINARYFACE_INVALID_SESSION                          = 5;
    public static final int BINARYFACE_EVALUATION_OVER                           = 6;
    public static final int BINARYFACE_NOT_IMPLEMENTED                           = 999;
    public static final int BINARYFACE_UNKNOWN_ERROR                            = 1000;

    public static final int BINARYFACE_IMAGE_ORIENTATION_FIRST_ROW_UP           = 0;
    public static final int BINARYFACE_IMAGE_ORIENTATION_LAST_ROW_UP            = 1;
    public static final int BINARYFACE_IMAGE_ORIENTATION_FIRST_COLUMN_UP        = 2;
    public static final int BINARYFACE_IMAGE_ORIENTATION_LAST_COLUMN_UP         = 3;

    /**
     * Values for RunTracking's pixelFormat argument, which tells native code how to read
     * imageData.
     */
    public static final int BINARYFACE_PIXEL_FORMAT_GRAY                        = 0;
    public static final int BINARYFACE_PIXEL_FORMAT_RGBA                        = 1;
    public static final int BINARYFACE_PIXEL_FORMAT_BGRA                        = 2;

    public static final int BINARYFACE_PIXEL_FORMAT_RGB                         = 3;
    public static final int BINARYFACE_PIXEL_FORMAT_BGR                         = 4;

    /**
     * Ids for the parameterId argument of the three SetSessionParameter setters.
     */
    public static final int BINARYFACE_CONFIG_MAX_NUM_FACES                        = 0;
    public static final int BINARYFACE_CONFIG_FRAME_PER_SECOND                 = 1;
    public static final int BINARYFACE_CONFIG_ASYNC_DETECTION                   = 2;
    public static final int BINARYFACE_CONFIG_HORIZONTAL_FOV                    = 3;
    public static final int BINARYFACE_CONFIG_DETECTION_FPS                     = 4;

    /**
     * Arguments for SetLogLevel, numbered from TRACE at 0 to OFF at 6.
     */
    public static final int BINARYFACE_LOG_LEVEL_TRACE      = 0;
    public static final int BINARYFACE_LOG_LEVEL_DEBUG      = 1;
    public static final int BINARYFACE_LOG_LEVEL_INFO       = 2;
    public static final int BINARYFACE_LOG_LEVEL_WARN       = 3;
    public static final int BINARYFACE_LOG_LEVEL_ERR        = 4;
    public static final int BINARYFACE_LOG_LEVEL_CRITICAL   = 5;
    public static final int BINARYFACE_LOG_LEVEL_OFF        = 6;

    public static native int SetLogLevel(int logLevel);

    /**
     * Writes the new handle into context and model details into contextInfo.
     */
    public static native int OpenContext(final String licenseKey,
                                         final String modelPath,
                                         final Context context,
                                         final ContextInfo contextInfo);

    /**
     * Takes the model as bytes instead of a path. Its first two arguments come in the reverse
     * order from OpenContext: modelData first, then licenseKey.
     */
    public static native int OpenContextInMemory(final byte[] modelData,
                                                final String licenseKey,
                                                final Context context,
                                                final ContextInfo contextInfo);

    public static native int CloseContext(final Context context);

    /**
     * Needs a context that has already been opened; it fills session and sessionInfo.
     */
    public static native int OpenSession(final Context context,
                                         final SessionConfig config,
                                         final Session session,
                                         final SessionInfo sessionInfo);

    public static native int CloseSession(final Session session);

    /**
     * Processes one frame of width × height pixels in pixelFormat. Faces found are then read with
     * GetNumFaces and the per-face getters on the same session.
     */
    public static native int RunTracking(final Session session,
                                         ByteBuffer imageData,
                                         int width, int height,
                                         int pixelFormat);
    public static native int GetNumFaces(final Session session,
                                         final NumFaces numFaces);

    /**
     * points3D is a buffer the caller allocates and native code fills for the face at faceIndex.
     */
    public static native int GetFaceInfo(final Session session,
                                         int                 faceIndex,
                                         final FaceInfo      faceInfo,
                                         final FloatBuffer   points3D);
    /**
     * Fills face3DInfo's rigid-motion matrix and writes the face and left-eye points into the two
     * buffers the caller supplies.
     */
    public static native int GetFace3DInfo(final Session session, int faceIndex, final Face3DInfo face3DInfo, final FloatBuffer facePoints3d, final FloatBuffer leftEyePoints3d);
    public static native int GetSessionInfo(final Session session, final SessionInfo sessionInfo);


    /**
     * The three typed setters share one id space, the BINARYFACE_CONFIG constants.
     */
    public static native int SetSessionParameterInt(final Session session,
                                                    final int parameterId,
                                                    final int value);
    public static native int SetSessionParameterBool(final Session session,
                                                     final int parameterId,
                                                     final boolean value);
    public static native int SetSessionParameterFloat(final Session session,
                                                      final int parameterId,
                                                      final float value);
    /**
     * Hands numTracking3DPoints points from tracking3DPoints to the session.
     */
    public static native int SessionRegisterTracking3DPoints(final Session session,
                                                            int numTracking3DPoints,
                                                            final FloatBuffer tracking3DPoints);
    /**
     * One-element arrays act as out-parameters, because a Java int, String or boolean cannot be
     * passed by reference; the result is read from index 0.
     */
    public static native int FindActionTrigger(final Context context, final String triggerName, int[] triggerId);
    public static native int GetNumActionTriggers(final Context context, int[] numTriggers);
    public static native int GetActionTriggerName(final Context context, int triggerId, String[] triggerName);
    public static native int CheckActionTrigger(final Session session, int faceId, int triggerId, boolean[] detected);

}
