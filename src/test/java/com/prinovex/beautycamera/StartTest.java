/*
 * Launches the app from a reset state, lays its window out at a fixed 1080x1920, and prints the
 * visible view tree to standard output. It then draws the window into target/screen.png and checks
 * the first screen. The print helper walks the tree depth first, adding two spaces of indent per
 * level, so the printed outline mirrors the nesting.
 */
package com.prinovex.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher shows the camera, the accessory row and the home tab. Run alone, this is
 * also the start command: it prints the screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every launch starts from the state App.reset() leaves.
        App.reset();
    }

    @Test
    public void startShowsCameraAccessoriesAndHomeTab() throws Exception {
        Activity activity = App.launch().get();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs fix the size, so the layout, the printout and the PNG do not depend on the
        // emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs keeps the FileOutputStream from failing on a fresh checkout; its false result
        // when the folder already exists is ignored.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertTrue(activity instanceof MainActivity);
        assertTrue(activity.findViewById(R.id.surface).isShown());
        RecyclerView accessories = activity.findViewById(R.id.accessories);
        assertEquals(5, accessories.getAdapter().getItemCount());
        assertTrue(((MainActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.contentContainer) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.loginBt).isShown());
    }

    /**
     * Each visible view with its id and text.
     */
    static void print(View view, String indent) {
        // INVISIBLE and GONE views are both skipped, together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Turns the numeric id into its resource entry name, so R.id.surface prints as "
        // #surface".
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
