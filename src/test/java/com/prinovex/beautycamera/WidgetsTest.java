/*
 * Checks the app's custom widgets, item decorations and adapters one by one, each test on its own.
 * Each test gets a fresh InfoActivity, used only as the Context and theme for views built by hand.
 * Static helpers turn drawn output into numbers that can be asserted. strokedBar draws a stroked
 * bar into a bitmap so single pixels can be read, edgeDepth measures how far an edge path dips,
 * and shadowResId reads which drawable resource an ImageView shows.
 */
package com.prinovex.beautycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.ShapePath;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The widgets, decorations and adapters the screens are built from.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    Activity activity;

    @Before
    public void setUp() throws Exception {
        App.reset();
        // setup() runs the full create, start and resume lifecycle, so the activity's resources
        // and theme are ready before any widget is inflated against it.
        activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    /**
     * OutlineTextView reads stroke, colour and width by index, strokes then fills, and restores
     * the text colour and fill style.
     */
    @Test
    public void outlineTextViewDrawsStrokeThenRestoresFill() {
        // The stroke colour "#ff0000" is parsed to Color.RED and the width "3.5" to 3.5f, which
        // the asserts below read straight from the fields. A defStyleAttr of 0 means no theme
        // default is applied.
        OutlineTextView view = new OutlineTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.outlineStrokeColor, "#ff0000").addAttribute(R.attr.outlineStrokeWidth, "3.5").build(), 0);
        assertTrue(view.stroke);
        assertEquals(Color.RED, view.strokeColor);
        assertEquals(3.5f, view.strokeWidth, 0f);

        view.setText("Hat");
        view.setTextColor(Color.BLUE);
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the view takes the size its text
        // wants.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(Color.BLUE, view.getCurrentTextColor());
        assertEquals(Paint.Style.FILL, view.getPaint().getStyle());
        // With no attributes at all, the stroke stays off.
        assertFalse(new OutlineTextView(activity, null).stroke);
    }

    /**
     * The bar's top edge dips into a cradle under the FAB, stays flat without a FAB (also before
     * its size is set) or when the FAB sits above the cradle, and a negative offset is refused. A
     * stroked bar draws no line across the cradle.
     */
    @Test
    public void topEdgeTreatmentCradle() {
        // With a 56 FAB and no offset, the edge path's lowest point lies more than 30 below the
        // top.
        assertTrue(edgeDepth(56f, 0f) > 30f);
        assertEquals(0f, edgeDepth(0f, 0f), 0f);
        // An offset of 100 lifts the FAB clear of the bar, so the edge stays at depth 0.
        assertEquals(0f, edgeDepth(56f, 100f), 0f);
        try {
            new TopEdgeTreatment(4, 2, 6f, 8f, -1f);
            // Reached only if the constructor accepts the negative offset.
            fail();
        } catch (IllegalArgumentException expected) {
        }
        TopEdgeTreatment edge = new TopEdgeTreatment(4, 2, 6f, 8f, 0f);
        // Pixel (250, 1) lies one row below the bar's top. While no FAB diameter is set, the red
        // stroke runs flat across it. Once the diameter is 56, the same pixel is transparent
        // because the stroke has dropped into the cradle.
        assertTrue(Color.alpha(strokedBar(edge).getPixel(250, 1)) > 0);
        edge.setFabDiameter(56f);
        assertEquals(0, Color.alpha(strokedBar(edge).getPixel(250, 1)));
    }

    /**
     * The centring scroller lands the item's centre on the box centre, either way.
     */
    @Test
    public void centerSmoothScrollerCentres() {
        CenterSmoothScroller scroller = new CenterSmoothScroller(activity);
        // Item 100..300 has its centre at 200 and the box centre is 500, so the result is 500 -
        // 200 = 300. For item 700..800 the centre is 750, giving 500 - 750 = -250. The last
        // argument differs between the two calls, yet both results are centred.
        assertEquals(300, scroller.calculateDtToFit(100, 300, 0, 1000, 0));
        assertEquals(-250, scroller.calculateDtToFit(700, 800, 0, 1000, 1));
    }

    /**
     * Album columns: no top spacing on the first row; the row's ends take no outer spacing and
     * the gaps add up to the spacing between columns.
     */
    @Test
    public void albumColumnsOffsets() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.addItemDecoration(new ItemDecorationAlbumColumns(10, 3));
        list.addItemDecoration(new BlockDecoration());
        // Six fixed 10x10 items fill two rows of the three-column grid.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(10, 10));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);
        RecyclerView.LayoutManager layout = list.getLayoutManager();
        // Each triple is left, right, top. Neighbouring gaps add up to the column spacing: column
        // 0's right 7 plus column 1's left 3 gives 10, and 3 + 7 gives 10. Row 0 gets top 0 and
        // row 1 gets top 10.
        int[][] expected = {{0, 7, 0}, {3, 3, 0}, {7, 0, 0}, {0, 7, 10}, {3, 3, 10}, {7, 0, 10}};
        for (int i = 0; i < 6; i++) {
            View child = list.getChildAt(i);
            assertEquals(Arrays.toString(expected[i]), Arrays.toString(new int[]{layout.getLeftDecorationWidth(child),
                    layout.getRightDecorationWidth(child), layout.getTopDecorationHeight(child)}));
            // RecyclerView sums the offsets of every decoration, so these values are the combined
            // totals of ItemDecorationAlbumColumns and BlockDecoration.
            assertEquals(40, layout.getBottomDecorationHeight(child));
        }
    }

    /**
     * The adapters bind their rows: in-app items with the bought mark, chat rows asking
     * UserService for the member, the incoming image bubble loading its picture, a feed cell
     * rebound before its poster lookup ends showing only its new poster.
     */
    @Test
    public void adaptersBindRows() {
        FrameLayout parent = new FrameLayout(activity);
        Data pack = new Data("Vintage", "vintage.png", R.drawable.s1);
        // A bought pack should bind the checked drawable into imageView2.
        pack.buyed = true;
        InAppAdaptor inApp = new InAppAdaptor(activity, Arrays.asList(pack));
        InAppAdaptor.ViewHolder row = inApp.onCreateViewHolder(parent, 0);
        inApp.onBindViewHolder(row, 0);
        assertEquals("Vintage", row.txtView.getText().toString());
        assertEquals("vintage.png", row.txtView2.getText().toString());
        assertEquals(R.drawable.checked, shadowResId(row.imageView2));

        // ann has only a username and cat only a country, so the asserts can tell which user's
        // data reached the cell.
        App.put("users/ann", App.map("username", "Ann"));
        App.put("users/cat", App.map("country", "DE"));
        HomeAdaptor feed = new HomeAdaptor(activity);
        for (String uid : new String[]{"ann", "cat"}) {
            Post post = new Post();
            post.ratio_mode = 0L;
            post.poster = new User(uid, null, null);
            feed.posts.add(post);
        }
        HomeAdaptor.MasonryView cell = feed.onCreateViewHolder(parent, 0);
        // One cell is bound to ann's post and then rebound to cat's post before App.idle(). Ann's
        // lookup can therefore only finish after the rebind, and it must not overwrite the cell:
        // the name stays empty while the flag shows DE.
        feed.onBindViewHolder(cell, 0);
        feed.onBindViewHolder(cell, 1);
        App.idle();
        assertEquals("", cell.nameView.getText().toString());
        assertEquals("DE", cell.flag.getCountryCode());

        Chat chat = new Chat("me", "Me", "other", "Other");
        MessageAdapter messages = new MessageAdapter(activity, new ArrayList<>(Arrays.asList(chat)));
        messages.onBindViewHolder(messages.onCreateViewHolder(parent, 0), 0);
        // Binding a chat row registers the adapter itself as UserService.delegate.
        assertSame(messages, UserService.delegate);

        HomeImageView image = new HomeImageView(activity);
        // The fixed width and height win over the UNSPECIFIED measure specs given below.
        image.setWidth(120);
        image.setHeight(90);
        image.measure(0, 0);
        assertEquals(120, image.getMeasuredWidth());
        assertEquals(90, image.getMeasuredHeight());

        // A one-element array lets the loader lambda record the URL, because locals captured by a
        // lambda must be effectively final.
        final String[] loaded = new String[1];
        MessagesListAdapter<Message> bubbles = new MessagesListAdapter<>("me", new MessageHolders()
                .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message),
                (imageView, url, payload) -> loaded[0] = url);
        Message message = new Message("1", new User("other", "Other", null), null);
        message.setImage(new Message.Image("file:///picture.jpg"));
        bubbles.addToEnd(Arrays.asList(message), false);
        // Asking getItemViewType(0) for the type makes MessageHolders choose the registered
        // incoming-image holder for this message from "other".
        RecyclerView.ViewHolder holder = bubbles.onCreateViewHolder(parent, bubbles.getItemViewType(0));
        bubbles.onBindViewHolder(holder, 0);
        assertTrue(holder instanceof CustomIncomingImageMessageViewHolder);
        assertEquals("file:///picture.jpg", loaded[0]);
    }

    /**
     * Robolectric's shadow remembers the resource id the drawable was inflated from, which is
     * compared with R.drawable ids.
     */
    static int shadowResId(android.widget.ImageView view) {
        return org.robolectric.Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static Bitmap strokedBar(TopEdgeTreatment edge) {
        MaterialShapeDrawable bar = new MaterialShapeDrawable(ShapeAppearanceModel.builder().setTopEdge(edge).build());
        // A transparent fill leaves only the 2px red stroke visible, so a pixel's alpha shows
        // whether the outline passes there.
        bar.setFillColor(ColorStateList.valueOf(Color.TRANSPARENT));
        bar.setStroke(2f, Color.RED);
        bar.setBounds(0, 0, 400, 100);
        Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Builds the edge for a 400-long side with its centre at 200 and full interpolation. It starts
     * the path at (0, 0) and returns the bounds' bottom, which is how deep the edge dips below the
     * straight line. The assert inside checks that the path still ends at x = 400.
     */
    static float edgeDepth(float fabDiameter, float cradleOffset) {
        TopEdgeTreatment edge = new TopEdgeTreatment(4, 2, 6f, 8f, cradleOffset);
        edge.setFabDiameter(fabDiameter);
        ShapePath shapePath = new ShapePath(0, 0);
        edge.getEdgePath(400, 200, 1f, shapePath);
        Path path = new Path();
        shapePath.applyToPath(new Matrix(), path);
        RectF bounds = new RectF();
        path.computeBounds(bounds, false);
        assertEquals(400f, bounds.right, 0.01f);
        return bounds.bottom;
    }
}
