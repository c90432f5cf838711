/*
 * Drives the camera preview pipeline on a GLSurfaceView. processVideoFrame copies each YUV frame
 * of width*height*3/2 bytes (luma plane, then a half-size chroma block) into two direct buffers,
 * runs BinaryFace tracking on it and requests a render. onDrawFrame then has the native Scene draw
 * those same buffers to the screen, and also to the VideoRecorder while it records. The
 * mFrameRendered flag links the two, so a new frame is taken only after the previous one was
 * drawn. openBinaryFaceSession must run before frames are processed, because it allocates the
 * buffers and rebinds the scene to the new session.
 */
package com.prinovex.beautycamera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Renderer implements GLSurfaceView.Renderer {

    public static final int DEFAULT_P_TO_P = 0;
    public static final int MIRRORED_P_TO_Q = 1;
    public static final int FIRST_ROW_UP = 0;
    public static final int FIRST_COLUMN_UP = 1;
    public static final int LAST_ROW_UP = 2;
    public static final int LAST_COLUMN_UP = 3;
    public static final int POSITION_PLUS_Y_UP = 0;
    public static final int POSITION_MINUS_Y_UP = 1;

    public static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video Coding
    public static final int FRAME_RATE = 15;
    public static final int IFRAME_INTERVAL = 10;          // 10 seconds between I-frames
    public static final boolean VERBOSE = false;           // lots of logging

    // where to put the output file (note: /sdcard requires WRITE_EXTERNAL_STORAGE permission)
    public static final File OUTPUT_DIR = Environment.getExternalStorageDirectory();

    // parameters for the encoder
    public static final int NUM_FRAMES = 30;

    // RGB color values for generated frames
    public static final int TEST_R0 = 0;
    public static final int TEST_G0 = 136;
    public static final int TEST_B0 = 0;
    public static final int TEST_R1 = 236;
    public static final int TEST_G1 = 50;
    public static final int TEST_B1 = 186;

    public MediaCodec.BufferInfo mBufferInfo;
    public MediaMuxer mMuxer;
    public int mTrackIndex;
    public boolean mMuxerStarted;

    public MediaCodec mEncoder;


    static final String TAG = "Renderer";

    GLSurfaceView mSurfaceView;
    int mSurfaceWidth = 0;
    int mSurfaceHeight = 0;
    int mPreviewTextureWidth = 0;
    int mPreviewTextureHeight = 0;

    int mDeviceOrientation = 0;
    int mCameraOrientation;

    boolean mIsFrontFacing;
    /**
     * Handshake between processVideoFrame and onDrawFrame: true means the last tracked frame has
     * been drawn, so the Y/UV buffers may be overwritten. It is cleared after tracking and set
     * again near the end of each drawn frame.
     */
    boolean mFrameRendered = true;

    /**
     * Set by takePicture and consumed by the next onDrawFrame, which clears it before reading
     * pixels, so one request yields one capture.
     */
    boolean snapshot=false;
    /**
     * While true, onDrawFrame returns at once, so queued runnables and the scene do not run; it is
     * set after each snapshot and cleared only by resume.
     */
    boolean pause=false;



    /**
     * Duration of the last RunTracking call that found at least one face; frames with no face
     * leave the previous value in place.
     */
    long mTrackingElapsedTimeInNanoseconds = 0;
    long mTrackingElapsedTimePerFaceInNanoseconds = 0;

    /**
     * Replaced by openBinaryFaceSession; the ids of this context and of the session are passed to
     * Scene.init whenever a scene is selected.
     */
    BinaryFace.Context mBinaryFaceContext = new BinaryFace.Context();
    BinaryFace.Session mBinaryFaceSession = new BinaryFace.Session();

    /**
     * Sized in openBinaryFaceSession: Y holds width*height bytes and UV half that, e.g. 640x480
     * gives 307200 and 153600. The same buffers go to Scene.setSource, so the native side reads
     * whatever processVideoFrame last wrote.
     */
    ByteBuffer mBufferY, mBufferUV;
    int mNumFeaturePoints;

    /**
     * Accessory names remembered so that openBinaryFaceSession can re-select the current scene
     * after a reopen; they stay "none" until a selectScene2 call sets them.
     */
    String earName = "none";
    String glassName = "none";
    String hatName = "none";
    String mustacheName = "none";
    String baseDir = "none";


    public int mWidth=-1, mHeight=-1, mBitRate=-1;
    public boolean bRecording=false;
    BinaryFace.NumFaces numFaces = new BinaryFace.NumFaces();
    MainActivity mActivity;

    /**
     * Runnables drained on the GL thread at the start of each drawn frame (mRunOnDraw) and after
     * it (mRunOnDrawEnd); each queue also serves as its own lock.
     */
    public final Queue<Runnable> mRunOnDraw;
    public final Queue<Runnable> mRunOnDrawEnd;
    public VideoRecorder videoRecorder;


    /**
     * Registers the activity's asset manager with the native Scene before any scene is selected.
     * The texture and scene names are kept for the first openBinaryFaceSession, which performs the
     * actual selection.
     */
    public Renderer(MainActivity activity, GLSurfaceView surfaceView,VideoRecorder recorder, String textureName, String sceneName) {
        mRunOnDraw = new LinkedList<Runnable>();
        mRunOnDrawEnd = new LinkedList<Runnable>();
        mActivity = activity;
        mSurfaceView = surfaceView;

        this.textureName = textureName;
        this.sceneName = sceneName;
        videoRecorder = recorder;
        Scene.initAssetManager(activity.getAssets());
    }

    void setDeviceOrientation(int orientation) {
        mDeviceOrientation = orientation;
    }

    long getTrackingElapsedTimeInNanoseconds() {
        return mTrackingElapsedTimeInNanoseconds;
    }

    long getTrackingElapsedTimePerFaceInNanoseconds() {
        return mTrackingElapsedTimePerFaceInNanoseconds;
    }

    /**
     * Only toggles the flag; the overload that takes a path is the one that starts the
     * VideoRecorder.
     */
    public void startRecording() {
        bRecording=true;
    }
    public void stopRecording() {
        bRecording=false;
    }
    String textureName, sceneName;
    String jsonName;
    int orientation;
    int mirror;

    /**
     * Rebuilds the native scene in a fixed order: release it, select it by name with the big-eyes
     * and V-line preferences (default false), then bind it to the current session and frame
     * buffers. Base dir and accessory names are empty, position is 0, and visibility and headgear
     * are -1. The source rotation is 3 for a front-facing camera and 1 otherwise.
     */
    void selectScene(String sceneName_, String textureName_) {
        Scene.releaseScene();
        sceneName = sceneName_;
        textureName = textureName_;
        SharedPreferences pref = mActivity.getSharedPreferences("FACE_DETECT", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Boolean bigEyes = pref.getBoolean("BIG_EYES",false);
        Boolean vLine = pref.getBoolean("VLINE",false);
        Scene.selectScene2(sceneName_, "", textureName_, jsonName, "", "", "", "",bigEyes,vLine,0,-1,-1);
        Scene.init(mBinaryFaceContext.id, mBinaryFaceSession.id, mNumFeaturePoints);
        Scene.setSource(mBufferY, mBufferUV, mPreviewTextureWidth, mPreviewTextureHeight, mIsFrontFacing ? 3 : 1);
    }

    /**
     * Same sequence as selectScene, but it stores the base dir, json name and four accessory names
     * so a later session reopen can reuse them. Position is 0, visibility 0 and headgear -1, and
     * the preferences default to false.
     */
    void selectScene2(String sceneName_, String baseDir, String textureName_, String jsonName_,
                      String earName_, String glassName_, String hatName_, String mustacheName_) {
        Scene.releaseScene();
        textureName = textureName_;
        sceneName = sceneName_;
        jsonName = jsonName_;

        earName = earName_;
        glassName = glassName_;
        hatName = hatName_;
        mustacheName = mustacheName_;

        this.baseDir = baseDir;

        SharedPreferences pref = mActivity.getSharedPreferences("FACE_DETECT", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Boolean bigEyes = pref.getBoolean("BIG_EYES",false);
        Boolean vLine = pref.getBoolean("VLINE",false);
        Scene.selectScene2(sceneName_, baseDir, textureName_, jsonName_, earName,
                glassName, hatName, mustacheName,bigEyes,vLine,0,0,-1);


        Scene.init(mBinaryFaceContext.id, mBinaryFaceSession.id, mNumFeaturePoints);
        Scene.setSource(mBufferY, mBufferUV, mPreviewTextureWidth, mPreviewTextureHeight, mIsFrontFacing ? 3 : 1);
    }

    int accesoryPosition;
    /**
     * Fullest variant: it stores the position in accesoryPosition and passes visibility and
     * headgear through. Here the big-eyes and V-line preferences default to true when unset.
     * openBinaryFaceSession calls this with the stored values and -1 for visibility and headgear.
     */
    void selectScene2(String sceneName_, String baseDir, String textureName_, String jsonName_,
                      String earName_, String glassName_, String hatName_, String mustacheName_,
                      int position, int visibility, int headgear) {
        Scene.releaseScene();
        textureName = textureName_;
        sceneName = sceneName_;
        jsonName = jsonName_;
        accesoryPosition=position;

        earName = earName_;
        glassName = glassName_;
        hatName = hatName_;
        mustacheName = mustacheName_;

        this.baseDir = baseDir;

        SharedPreferences pref = mActivity.getSharedPreferences("FACE_DETECT", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Boolean bigEyes = pref.getBoolean("BIG_EYES",true);
        Boolean vLine = pref.getBoolean("VLINE",true);
        Scene.selectScene2(sceneName_, this.baseDir, textureName_, jsonName_, earName,
                glassName, hatName, mustacheName,bigEyes,vLine,position,visibility,headgear);

        Scene.init(mBinaryFaceContext.id, mBinaryFaceSession.id, mNumFeaturePoints);
        Scene.setSource(mBufferY, mBufferUV, mPreviewTextureWidth, mPreviewTextureHeight, mIsFrontFacing ? 3 : 1);
    }

    /**
     * Closes any open session, resizes the frame buffers to the preview size, and opens a new
     * session that tracks at most one face with asynchronous detection. It ends by re-selecting
     * the current scene, so the native scene binds to the new session ids and buffers.
     */
    void openBinaryFaceSession(BinaryFace.Context context, BinaryFace.ContextInfo contextInfo,
                               int width, int height, float horizontalFov,
                               float detectionFps, int cameraOrientation, boolean isFrontFacing,
                               float framePerSecond) {

        if (mBinaryFaceSession.id > 0) {
            closeBinaryFaceSession();
        }


        mBinaryFaceContext = context;
        mPreviewTextureWidth = width;
        mPreviewTextureHeight = height;
        mCameraOrientation = cameraOrientation;
        mIsFrontFacing = isFrontFacing;
        mBufferY = ByteBuffer.allocateDirect(mPreviewTextureWidth * mPreviewTextureHeight);
        mBufferUV = ByteBuffer.allocateDirect(mPreviewTextureWidth * mPreviewTextureHeight / 2);


        BinaryFace.SessionConfig sessionConfig = new BinaryFace.SessionConfig();

        BinaryFace.SessionInfo sessionInfo = new BinaryFace.SessionInfo();

        sessionConfig.imageWidth = mPreviewTextureWidth;
        sessionConfig.imageHeight = mPreviewTextureHeight;
        sessionConfig.asyncFaceDetection = 1;
        sessionConfig.framePerSecond = framePerSecond;
        sessionConfig.maxNumFaces = 1;                                      // max number of faces to track
        sessionConfig.horizontalFov = horizontalFov;
        sessionConfig.detectionFps = detectionFps;


        BinaryFace.OpenSession(mBinaryFaceContext, sessionConfig, mBinaryFaceSession, null);
        BinaryFace.GetSessionInfo(mBinaryFaceSession, sessionInfo);
        // Taken from contextInfo rather than from the session info just fetched; Scene.init
        // receives this count.
        mNumFeaturePoints = contextInfo.numFeaturePoints;

        selectScene2(sceneName, baseDir, textureName, jsonName, earName,
                glassName, hatName, mustacheName,accesoryPosition,-1,-1);
    }

    /**
     * Releases the scene before closing the session it was bound to. Resetting the id to 0 makes
     * processVideoFrame and setFramePerSecond ignore input until a new session opens.
     */
    void closeBinaryFaceSession() {

        Scene.releaseScene();
        if (mBinaryFaceSession.id > 0) {
            BinaryFace.CloseSession(mBinaryFaceSession);
            mBinaryFaceSession.id = 0;
        }
    }

    /**
     * Does nothing when no session is open.
     */
    void setFramePerSecond(float framePerSecond) {
        if (mBinaryFaceSession.id != 0) {
            BinaryFace.SetSessionParameterFloat(mBinaryFaceSession, BinaryFace.BINARYFACE_CONFIG_FRAME_PER_SECOND, framePerSecond);
        }
    }

    /**
     * Drops the frame when the previous one has not been drawn, when no session is open, or when
     * the length is not width*height*3/2; 640x480, for example, needs 460800 bytes.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    void processVideoFrame(byte[] data) {
        if (!mFrameRendered) {
            return;
        }

        if (mBinaryFaceSession.id == 0) {
            return;
        }

        if (data.length != mPreviewTextureWidth * mPreviewTextureHeight * 3 / 2) {
            return;
        }

        // Copies luma and then chroma, and rewinds both buffers so the tracker and the native
        // scene read them from the start.
        mBufferY.position(0);
        mBufferY.put(data, 0, mPreviewTextureWidth * mPreviewTextureHeight);

        mBufferUV.position(0);
        mBufferUV.put(data, mPreviewTextureWidth * mPreviewTextureHeight, mPreviewTextureWidth * mPreviewTextureHeight / 2);

        mBufferY.position(0);
        mBufferUV.position(0);

        // Combines camera and device rotation: a front camera subtracts the device angle and a
        // back camera adds it. Adding 360 before the modulus keeps the result non-negative. For
        // example, front 270 with device 90 gives 180, then 540 % 360 = 180; back 90 with device
        // 270 gives 360, which becomes 0.
        int d = 0;

        if (mIsFrontFacing) {
            d = mCameraOrientation - mDeviceOrientation;
        } else {
            d = mCameraOrientation + mDeviceOrientation;
        }

        d += 360;
        d %= 360;

        // Maps degrees to the tracker's image orientation code. Angles that are not multiples of 90
        // pass through unchanged.
        switch (d) {
            case 0:
                d = BinaryFace.BINARYFACE_IMAGE_ORIENTATION_FIRST_ROW_UP;
                break;
            case 90:
                d = BinaryFace.BINARYFACE_IMAGE_ORIENTATION_FIRST_COLUMN_UP;
                break;
            case 180:
                d = BinaryFace.BINARYFACE_IMAGE_ORIENTATION_LAST_ROW_UP;
                break;
            case 270:
                d = BinaryFace.BINARYFACE_IMAGE_ORIENTATION_LAST_COLUMN_UP;
                break;
        }

        long timestamp0 = System.nanoTime();

        // Tracking is given only the luma buffer, along with the orientation code in d.
        int rc = BinaryFace.RunTracking(mBinaryFaceSession, mBufferY, 0, 0, d);

        long timestamp1 = System.nanoTime();

        // The evaluation-over code leaves mFrameRendered true and requests no render; the posted
        // runnable is empty.
        if (rc == BinaryFace.BINARYFACE_EVALUATION_OVER) {
            Handler handler = new Handler(mActivity.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
            return;
        }

        if (rc != BinaryFace.BINARYFACE_OK) {
            Log.e(TAG, "Fail to run tracking");
            return;
        }

        rc = BinaryFace.GetNumFaces(mBinaryFaceSession, numFaces);

        if (rc != BinaryFace.BINARYFACE_OK) {
            Log.e(TAG, "Fail to retrieve the number of faces");
            return;
        }

        // Timing updates only on frames with a face, and the > 0 check also keeps the division
        // from dividing by zero.
        if (numFaces.numFaces > 0) {
            mTrackingElapsedTimeInNanoseconds = timestamp1 - timestamp0;
            mTrackingElapsedTimePerFaceInNanoseconds = mTrackingElapsedTimeInNanoseconds / numFaces.numFaces;
        }

        // Blocks further frames until onDrawFrame sets the flag again, so the buffers are not
        // overwritten between tracking and drawing.
        mFrameRendered = false;

        // request rendering
        mSurfaceView.requestRender();
    }

    /**
     * Releases the native scene and resets the frame flag so frames flow again, then tells the
     * activity on the main thread that the surface is ready.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        Log.d(TAG, "Renderer::onSurfaceCreated called");

        Scene.releaseScene();
        mFrameRendered = true;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mActivity.onGLSurfaceReady();
            }
        });
    }

    /**
     * Only stores the size, which setDest uses on every frame and takeScreenshot uses for the
     * readback.
     */
    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }
    /**
     * Queues the recorder start so it runs inside the next onDrawFrame on the GL thread.
     */
    public void startRecording(final String outputPath, final int width, final int height)
    {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                videoRecorder.startRecording(outputPath, width, height);
            }
        });
    }
    @Override
    public void onDrawFrame(GL10 gl10) {

        if(pause)
            return;

        // orientation is 1 when exactly one of "camera mounted at 270" and "front facing" holds.
        // mirror XORs front-facing with that result, so it reduces to 1 exactly when the camera is
        // mounted at 270. For example, a front camera at 270 gives orientation 0 and mirror 1.
        orientation = (mCameraOrientation == 270) ^ mIsFrontFacing ? 1 : 0;
        mirror = mIsFrontFacing ^ (orientation == 1) ? 1 : 0;

        runAll(mRunOnDraw);




        // Draws the scene to the display and swaps buffers. When recording, the recorder's render
        // step runs and the scene is drawn a second time.
        videoRecorder.makeCurrent();
        Scene.setDest(mSurfaceWidth, mSurfaceHeight, orientation, mirror);
        Scene.render();
        videoRecorder.swapBuffers();

        if (videoRecorder.isRecording())
            videoRecorder.render();
        if (videoRecorder.isRecording())
            Scene.render();

        // Lets processVideoFrame accept the next frame.
        mFrameRendered = true;

        runAll(mRunOnDrawEnd);

        // Pixels are read here on the GL thread. Saving and showing the capture happen on the main
        // thread, which first pauses drawing until resume is called.
        if(snapshot){
            snapshot=false;
            bitmap = takeScreenshot(gl10);
            Handler handler = new Handler(mActivity.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pause();
                    String captured = saveBitmap(bitmap);
                    mActivity.viewCapture(captured);
                }
            });
        }
    }

    /**
     * Drains the queue while holding its lock, so other threads adding runnables wait until the
     * drain ends. A runnable that enqueues onto the same queue from this thread runs in the same
     * drain.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    public void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    public void takePicture(){
        snapshot=true;
    }

    public void pause(){
        pause=true;
    }

    public void resume(){
        pause=false;
    }



    /**
     * Last captured frame, handed from the GL thread to the main-thread runnable.
     */
    Bitmap bitmap;
    /**
     * Writes a full-quality JPEG to Pictures/BeautyCamera under external storage, replacing the
     * previous capture because the name is fixed. Returns the bare file name rather than the path,
     * or an empty string if writing fails.
     */
    private String saveBitmap(Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory()
                .toString();
        File myDir = new File(root + "/Pictures/BeautyCamera");

        myDir.mkdirs();
        String fileName = "captured.jpg";
        File file = new File(myDir, fileName);
        if (file.exists())
            file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.i("TAG", "Image SAVED==========" + file.getAbsolutePath());

        } catch (Exception e) {
            e.printStackTrace();
            fileName = "";
        }
        return fileName;
    }

    /**
     * Reads the framebuffer as RGBA bytes and flips it vertically, because GL rows start at the
     * bottom while Bitmap rows start at the top. With a height of 4, for example, source row 0
     * lands in row 3.
     */
    public Bitmap takeScreenshot(GL10 mGL) {
        final int mWidth = mSurfaceWidth;
        final int mHeight = mSurfaceHeight;
        IntBuffer ib = IntBuffer.allocate(mWidth * mHeight);
        IntBuffer ibt = IntBuffer.allocate(mWidth * mHeight);
        mGL.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

        // Flip the upside-down GL image vertically.
        for (int i = 0; i < mHeight; i++) {
            for (int j = 0; j < mWidth; j++) {
                ibt.put((mHeight - i - 1) * mWidth + j, ib.get(i * mWidth + j));
            }
        }

        Bitmap mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mBitmap.copyPixelsFromBuffer(ibt);

        return mBitmap;
    }
}
