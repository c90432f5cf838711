/*
 * The launcher screen: a GL camera preview with face accessories, a capture button, and a bottom
 * bar that swaps the home, messages and profile fragments. onCreate wires the renderer to its
 * video recorder, the accessory row and every button; once the GL surface exists, onGLSurfaceReady
 * opens a licensed BinaryFace context and only then the front camera, whose preview frames go to
 * the renderer. A picture the renderer saves comes back through viewCapture, is shown over the
 * preview and, for a signed-in user, uploaded and written as a post. tab and shownUid record what
 * is shown so onResume can rebuild it after a sign-in or sign-out.
 */
package com.prinovex.beautycamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The launcher: the camera with its effects and accessory row, a capture button, and a bottom bar
 * whose tabs show the feed, the chats and the profile.
 */
public class MainActivity extends AppCompatActivity implements HomeFragment.OnFragmentInteractionListener,
        MessagesFragment.OnFragmentInteractionListener, ProfileFragment.OnFragmentInteractionListener,
        AccesoryViewAdaptor.ItemClickListener {

    static {
        // Loaded once when the class loads, before any BinaryFace call in onGLSurfaceReady.
        System.loadLibrary("binaryface");
    }

    CameraSurfaceView surfaceView;
    Renderer renderer;
    VideoRecorder videoRecorder;
    AccesoryViewAdaptor accesoryAdaptor;
    ImageView captureView;
    View topNav;
    View messagesNav;
    View profileNav;
    Camera camera;
    String licenseKey;
    /**
     * Index of the tab shown: 0 home, 1 messages, 2 profile; onResume reuses it when rebuilding.
     */
    int tab = 0;
    /**
     * Uid of the user signed in when showTab last ran, or null when nobody was.
     */
    String shownUid;

    /**
     * A clicked position selects both the texture and the scene index sent to the renderer, so the
     * order here is the order of the scenes.
     */
    List<Data> accessories = Arrays.asList(
            new Data("None", "none", R.drawable.s0),
            new Data("Glasses", "glasses", R.drawable.s1),
            new Data("Hat", "hat", R.drawable.s2),
            new Data("Ears", "ears", R.drawable.s3),
            new Data("Mustache", "mustache", R.drawable.s4));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Passed to BinaryFace.OpenContext; a refused key shows the licence toast and no camera is
        // opened.
        licenseKey = "YOUR_LICENSE_KEY";

        surfaceView = findViewById(R.id.surface);
        videoRecorder = new VideoRecorder();
        renderer = new Renderer(this, surfaceView, videoRecorder, "none", "face");
        videoRecorder.frameEnd = renderer.mRunOnDrawEnd;
        surfaceView.setRenderer(renderer);
        // When dirty the surface draws only on request, such as toggleRecording's requestRender,
        // not continuously.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        RecyclerView accesoryList = findViewById(R.id.accessories);
        accesoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        accesoryAdaptor = new AccesoryViewAdaptor(this, accessories);
        accesoryAdaptor.setClickListener(this);
        accesoryList.setAdapter(accesoryAdaptor);

        captureView = findViewById(R.id.capture_view);
        captureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the shown capture hides it and uncovers the live preview.
                captureView.setVisibility(View.GONE);
            }
        });
        View capture = findViewById(R.id.capture);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renderer.takePicture();
            }
        });
        capture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                toggleRecording();
                // Returning true consumes the long press, so the click that takes a picture is not
                // delivered as well.
                return true;
            }
        });

        // Sizes are given in dp and scaled to pixels: at density 3.0 the 56 dp diameter becomes
        // 168 px.
        float density = getResources().getDisplayMetrics().density;
        TopEdgeTreatment edge = new TopEdgeTreatment(4, 2, 6 * density, 8 * density, 0f);
        edge.setFabDiameter(56 * density);
        MaterialShapeDrawable barBackground = new MaterialShapeDrawable(
                ShapeAppearanceModel.builder().setTopEdge(edge).build());
        barBackground.setFillColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
        LinearLayout bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setBackground(barBackground);

        int[] tabs = {R.id.tab_home, R.id.tab_messages, R.id.tab_profile};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each listener keeps its own index: tab i calls
            // showTab(i).
            final int index = i;
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTab(index);
                }
            });
        }

        topNav = findViewById(R.id.top_nav);
        // Button i stores feed order i through selectOrder: following, popular, newest.
        int[] orders = {R.id.nav_following, R.id.nav_popular, R.id.nav_newest};
        for (int i = 0; i < orders.length; i++) {
            final int index = i;
            findViewById(orders[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectOrder(index);
                }
            });
        }
        // The other screens: new message on the messages tab, the rest on the profile tab.
        messagesNav = findViewById(R.id.messages_nav);
        profileNav = findViewById(R.id.profile_nav);
        // buttons[i] opens screens[i], so the two arrays must keep the same length and order.
        int[] buttons = {R.id.new_message, R.id.blocked, R.id.vip, R.id.service_info};
        final Class<?>[] screens = {NewMsgListActivity.class, BlockedActivity.class, SubscribeActivity.class, ServiceInfoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            final Class<?> screen = screens[i];
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MainActivity.this, screen));
                }
            });
        }
        // Starting on the home tab also records the current uid in shownUid.
        showTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GLSurfaceView needs the lifecycle calls to start and stop its render thread.
        surfaceView.onResume();
        // A sign-in or sign-out elsewhere changes what the tabs show.
        if (!TextUtils.equals(currentUid(), shownUid)) {
            showTab(tab);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        surfaceView.onPause();
        if (camera != null) {
            // The callback is cleared before release so no frame reaches the renderer from a
            // released camera; the null keeps a second pause from releasing it again.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    String currentUid() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    /**
     * Every call builds a new fragment; an index other than 0 or 1 gives the profile. commitNow
     * makes the swap happen before returning, so a following findFragmentById already finds the
     * new fragment.
     */
    void showTab(int index) {
        tab = index;
        shownUid = currentUid();
        Fragment fragment;
        if (index == 0) {
            fragment = new HomeFragment();
        } else if (index == 1) {
            fragment = MessagesFragment.newInstance("", "");
        } else {
            // The profile gets the current uid, which is null when nobody is signed in.
            fragment = ProfileFragment.newInstance(shownUid, "");
        }
        topNav.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        messagesNav.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        profileNav.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentContainer, fragment)
                .commitNow();
    }

    /**
     * Stores the feed order that HomeFragment reads (0 following, 1 popular, 2 newest) and reloads
     * the feed.
     */
    void selectOrder(int index) {
        SharedPreferences.Editor editor = getSharedPreferences("TOPNAV", Context.MODE_PRIVATE).edit();
        editor.putInt("index", index);
        // commit writes synchronously, before the feed is reloaded with the new order.
        editor.commit();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // Only a visible home feed is reloaded; at any other tab the stored order is just kept.
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).configure();
        }
    }

    /**
     * Called once the GL surface exists. Face tracking needs a licensed BinaryFace context; only
     * then is the front camera opened and its frames fed to the tracker.
     */
    void onGLSurfaceReady() {
        BinaryFace.Context context = new BinaryFace.Context();
        BinaryFace.ContextInfo contextInfo = new BinaryFace.ContextInfo();
        // The model is loaded from the given path; any code other than BINARYFACE_OK is shown in
        // the toast and the camera stays closed.
        int rc = BinaryFace.OpenContext(licenseKey, "binaryface/model.bfm", context, contextInfo);
        if (rc != BinaryFace.BINARYFACE_OK) {
            Toast.makeText(this, getString(R.string.licence_refused) + " (" + rc + ")", Toast.LENGTH_LONG).show();
            return;
        }
        openCamera(context, contextInfo);
    }

    void openCamera(BinaryFace.Context context, BinaryFace.ContextInfo contextInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the first front-facing camera is tried; the return after the try ends the loop
        // whether opening worked or not. A device without a front camera opens nothing and shows
        // nothing.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                continue;
            }
            try {
                camera = Camera.open(id);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPreviewSize(640, 480);
                camera.setParameters(parameters);
                // The size is read back from the camera instead of assuming 640x480, and goes with
                // the view angle and sensor orientation to the renderer's session.
                Camera.Size size = camera.getParameters().getPreviewSize();
                renderer.openBinaryFaceSession(context, contextInfo, size.width, size.height,
                        parameters.getHorizontalViewAngle(), 10f, info.orientation, true, Renderer.FRAME_RATE);
                // The preview needs a target to start; this texture is never drawn, since frames
                // arrive through the preview callback.
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera cam) {
                        // Each preview frame's raw bytes go straight to the renderer.
                        renderer.processVideoFrame(data);
                    }
                });
                camera.startPreview();
            } catch (Exception e) {
                // Any failure from opening through startPreview shows the exception message; a
                // camera already opened stays set and is released in onPause.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return;
        }
    }

    @Override
    public void onItemClick3(View view, int position) {
        // A negative position, such as RecyclerView.NO_POSITION, is ignored.
        if (position < 0) {
            return;
        }
        accesoryAdaptor.select = position;
        // Rebinding every row clears the old highlight and draws the new one.
        accesoryAdaptor.notifyDataSetChanged();
        Data data = accessories.get(position);
        // Only the texture and the position change between accessories; every other argument is
        // fixed.
        renderer.selectScene2("face", "", data.texture, "", "none", "none", "none", "none", position, 0, -1);
    }

    void toggleRecording() {
        if (videoRecorder.isRecording()) {
            // Stopping is queued to run on the render thread as a draw step, and the requestRender
            // at the end makes that draw happen.
            renderer.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    videoRecorder.stopRecording();
                }
            });
        } else {
            File file = new File(Renderer.OUTPUT_DIR, "beautycamera.mp4");
            // Clearing the low four bits rounds each size down to a multiple of 16: 1080x2214
            // becomes 1072x2208.
            renderer.startRecording(file.getAbsolutePath(), renderer.mSurfaceWidth & ~15, renderer.mSurfaceHeight & ~15);
        }
        surfaceView.requestRender();
    }

    /**
     * Shows the picture Renderer saved, posts it for the signed-in user and resumes the preview.
     */
    void viewCapture(String name) {
        // The preview resumes first, even when the name is empty or the file cannot be read.
        renderer.resume();
        // An empty name means no picture was saved; a read failure likewise returns without
        // showing anything.
        if (name.isEmpty()) {
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/BeautyCamera/" + name);
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return;
        }
        captureView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        captureView.setVisibility(View.VISIBLE);
        // The picture is shown before upload; posting may then do nothing if nobody is signed in.
        postPicture(bytes);
    }

    /**
     * Uploads the picture and writes it as a post under posts/<uid>/<key>.
     */
    void postPicture(byte[] bytes) {
        final FirebaseUser me = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user the picture is only shown, never uploaded.
        if (me == null) {
            return;
        }
        final DatabaseReference db = PostService.getBeautyCameraDB(this);
        // push() creates the key locally before the upload, so the storage file and the post share
        // it.
        final DatabaseReference postRef = db.child("posts").child(me.getUid()).push();
        final StorageReference photoRef = DataBase.getInstance(this).getStorageRef(this)
                .child("images/posts/" + me.getUid() + "/" + postRef.getKey() + ".jpg");
        // Taken now, before the asynchronous upload, so it reflects the surface at capture time.
        final long ratioMode = ratioMode();
        // Upload, then fetch the download URL; only success is handled, so a failure at either
        // step writes no post and shows nothing.
        photoRef.putBytes(bytes).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) {
                return photoRef.getDownloadUrl();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(final Uri uri) {
                // Reads users/<uid> once to copy the poster's name and image; with no record the
                // auth display name is used and there is no image.
                db.child("users").child(me.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Map<String, Object> values = (Map<String, Object>) dataSnapshot.getValue();
                        Post post = new Post();
                        post.image_url = uri.toString();
                        // The full image doubles as the thumbnail that MasonryAdapter prefers.
                        post.thumb_url = uri.toString();
                        post.created_at = PostService.currentTimeSecsUTC();
                        post.views_count = 0L;
                        post.like_count = 0L;
                        post.media_type = 0L;
                        post.ratio_mode = ratioMode;
                        post.poster = new User(me.getUid(),
                                values == null ? me.getDisplayName() : (String) values.get("username"),
                                values == null ? null : (String) values.get("image_url"));
                        // Written under the pushed key; counters and media_type start at 0.
                        postRef.updateChildren(post.toMap());
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        });
    }

    /**
     * The picture's shape as HomeAdaptor reads ratio_mode: 0 is 9:16, 1 is 3:4, 2 is square.
     */
    long ratioMode() {
        // Height over width, with at least 1 as the divisor before layout. 1080x2160 gives 2.0 and
        // mode 0, 1080x1440 gives 1.33 and mode 1, 1080x1080 gives 1.0 and mode 2.
        float ratio = (float) surfaceView.getHeight() / Math.max(1, surfaceView.getWidth());
        if (ratio >= 1.6f) {
            return 0;
        }
        return ratio >= 1.2f ? 1 : 2;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
