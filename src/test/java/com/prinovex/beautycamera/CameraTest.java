package com.prinovex.beautycamera;

import static com.prinovex.beautycamera.App.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Camera effects, from the launcher: the renderer is driven as the GL thread would drive it
 * (that thread never runs here).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    MainActivity activity;
    Renderer renderer;

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    /**
     * The licence refusal (what the tracker's stand-in answers) is shown and keeps tracking
     * and the camera off.
     */
    @Test
    public void licenceRefusalKeepsTrackingOff() throws Exception {
        start(1920);
        cameras();
        renderer.onSurfaceCreated(null, null);
        App.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.licence_refused)));
        assertNull(activity.camera);
        // A 640x480 NV21 frame is 460800 bytes: 307200 of luma plus half that again of chroma.
        renderer.processVideoFrame(new byte[640 * 480 * 3 / 2]);
        // An id of 0 means no tracking session was opened.
        assertEquals(0, renderer.mBinaryFaceSession.id);
        assertTrue(renderer.mFrameRendered);
    }

    /**
     * Behind the licence: the front camera is opened and its full NV21 frames reach the
     * tracker; a frame of another size is ignored. (The rotation code passed to RunTracking can't be
     * observed: the stand-in ignores it.)
     */
    @Test
    public void frontCameraFramesReachTracker() throws Exception {
        start(1920);
        cameras();
        BinaryFace.Context context = new BinaryFace.Context();
        context.id = 1;
        activity.openCamera(context, new BinaryFace.ContextInfo());
        // Camera 1 is the front camera added in cameras().
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(renderer.mBinaryFaceSession.id > 0);
        ShadowCamera camera = shadowOf(activity.camera);
        assertTrue(camera.isPreviewing());
        // This buffer holds only the luma plane, 307200 bytes, so it is not a full frame and is
        // dropped.
        camera.invokePreviewCallback(new byte[640 * 480]);
        assertTrue(renderer.mFrameRendered);
        camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // A full frame clears mFrameRendered until it has been drawn.
        assertFalse(renderer.mFrameRendered);
    }

    /**
     * A click on the accessory row selects that accessory's scene and highlights its row.
     */
    @Test
    public void accessoryClickSelectsScene() throws Exception {
        start(1920);
        RecyclerView row = activity.findViewById(R.id.accessories);
        // This click comes before the relayout, since start has already bound the rows.
        row.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("hat", renderer.textureName);
        assertEquals(2, renderer.accesoryPosition);
        // Laying out again makes the rows rebind and show the new highlight.
        layout(1920);
        assertTrue(((AccesoryViewAdaptor.ViewHolder) row.findViewHolderForAdapterPosition(2)).txtView.stroke);
        assertFalse(((AccesoryViewAdaptor.ViewHolder) row.findViewHolderForAdapterPosition(0)).txtView.stroke);
    }

    /**
     * A capture saves the GL frame upright, shows it, resumes the renderer and posts
     * the picture for the signed-in user (a tall surface gives ratio_mode 0).
     */
    @Test
    public void captureSavesShowsAndPosts() throws Exception {
        App.signIn("ann", "Ann");
        start(3840);
        // The 16x32 surface is twice as tall as it is wide, so the picture is 16x32 as well.
        renderer.onSurfaceChanged(null, 16, 32);
        renderer.takePicture();
        renderer.onDrawFrame(gl());
        App.idle();
        Bitmap saved = decode(new File(Environment.getExternalStorageDirectory(), "Pictures/BeautyCamera/captured.jpg"));
        // These pixels sit near the top (y 4) and bottom (y 27) of the 32 rows, away from the
        // halfway line.
        int top = saved.getPixel(8, 4);
        int bottom = saved.getPixel(8, 27);
        // The top must be magenta, the half glReadPixels returned last, which shows the bottom-up
        // rows were flipped.
        assertTrue(Color.red(top) > 200 && Color.green(top) < 60);
        assertTrue(Color.red(bottom) < 60 && Color.green(bottom) > 200);
        assertEquals(View.VISIBLE, activity.captureView.getVisibility());
        assertFalse(renderer.pause);

        Map<String, Map<String, Object>> posts = (Map<String, Map<String, Object>>) read("posts/ann");
        // The post's key is generated, so the first and only value is taken.
        Map<String, Object> post = posts.values().iterator().next();
        assertNotNull(decode(new File(Uri.parse((String) post.get("image_url")).getPath())));
        // A Double, as currentTimeSecsUTC gives.
        assertTrue(post.get("created_at") instanceof Double);
        // Whole numbers read back from the database as Long.
        assertEquals(Arrays.asList(0L, 0L, 0L, 0L), Arrays.asList(post.get("like_count"),
                post.get("views_count"), post.get("media_type"), post.get("ratio_mode")));
    }

    /**
     * A long press on the capture button records the frames drawn; a second one stops the
     * recording and leaves the file.
     */
    @Test
    public void longPressRecordsFrames() throws Exception {
        start(1920);
        renderer.onSurfaceChanged(null, 320, 240);
        View capture = activity.findViewById(R.id.capture);
        GL10 gl = gl();
        capture.performLongClick();
        // Three draws while recording hand three frames to the encoder.
        for (int i = 0; i < 3; i++) {
            renderer.onDrawFrame(gl);
        }
        assertTrue(activity.videoRecorder.isRecording());
        assertEquals(3, activity.videoRecorder.frames);
        capture.performLongClick();
        // The stop takes effect on this draw, which hands on no further frame.
        renderer.onDrawFrame(gl);
        assertFalse(activity.videoRecorder.isRecording());
        assertEquals(3, activity.videoRecorder.frames);
        assertTrue(new File(Renderer.OUTPUT_DIR, "beautycamera.mp4").isFile());
    }

    private void start(int height) throws Exception {
        activity = (MainActivity) App.launch().get();
        renderer = activity.renderer;
        // Laying out straight away lets the lists bind their rows before the test clicks them.
        layout(height);
    }

    /**
     * A back camera 0 and a front camera 1 that reports its view angle, as a device does.
     */
    private static void cameras() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        Camera.open(1).getParameters().set("horizontal-view-angle", "60");
    }

    private void layout(int height) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
    }

    /**
     * A GL10 whose glReadPixels gives a bottom-up RGBA frame: the lower half green, the upper
     * magenta (colours that read the same whether the host's bitmaps are RGBA, as on a device, or
     * BGRA, as here).
     */
    private static GL10 gl() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> {
            if (m.getName().equals("glReadPixels")) {
                // a[2] and a[3] are glReadPixels' width and height, and a[6] is its pixel buffer.
                int size = (Integer) a[2] * (Integer) a[3];
                // The first half of the buffer is the bottom rows, so green lands at the bottom of
                // the picture.
                for (int i = 0; i < size; i++) {
                    ((IntBuffer) a[6]).put(i, i < size / 2 ? 0xFF00FF00 : 0xFFFF00FF);
                }
            }
            // Every other GL call is ignored.
            return null;
        });
    }

    /**
     * BitmapFactory.decodeFile needs java.io opened to Robolectric on this JDK.
     */
    private static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

}
