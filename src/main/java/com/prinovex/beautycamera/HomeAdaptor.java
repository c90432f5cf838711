/*
 * Adapter that fills a RecyclerView with post thumbnails and each poster's name and country flag.
 * onCreateViewHolder inflates a row and stores the parent's context. convertDpToPixel, getUser and
 * onBindViewHolder all use that context, so they work only after the first holder exists.
 * onBindViewHolder sizes the image from the screen width and the post's ratio_mode, then loads the
 * thumbnail with Glide. It also starts getUser, which reads the poster's record once and fills in
 * the name and flag when the data arrives. Row taps go through MasonryView to the registered
 * ItemClickListener.
 */
package com.prinovex.beautycamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.haipq.android.flagkit.FlagImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeAdaptor extends RecyclerView.Adapter<HomeAdaptor.MasonryView> {

    private ItemClickListener mClickListener;
    /**
     * Rows shown by the adapter; HomeFragment replaces this list directly, and getItemCount reads
     * its size on every call.
     */
    ArrayList<Post> posts = new ArrayList<Post>();
    Context mContext;
    private final static String TAG = "HomeAdapter";
    private final static SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();
    /**
     * Null until onCreateViewHolder sets it, because the constructor does not store its argument.
     */
    private Context context;


    /**
     * Converting dp to pixel
     */
    public  float convertDpToPixel( float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 scales dp to px; for example, 24 dp at 480 dpi gives 24 * 3 = 72 px.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }
    static class ViewHolder{
        HomeImageView pImage;
        Button btnGo;
    }

    /**
     * Reads users/<posterUid> once and writes the result into holder; the callback runs later,
     * possibly after the row has been recycled.
     */
    void getUser(String posterUid,MasonryView holder){
        DatabaseReference users =  PostService.getBeautyCameraDB(context);
        users = users.child("users");
        users = users.child(posterUid) ;
        // Tags the row with the uid it is waiting for, so the callback can check whether the row
        // still shows this poster.
        holder.itemView.setTag(posterUid);
        users.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If the row was rebound to another poster before the data arrived, this result is
                // dropped so it cannot overwrite the newer row.
                if (!posterUid.equals(holder.itemView.getTag())) return;
                Map<String, Object> value = (HashMap<String,Object>) dataSnapshot.getValue();
                User user = new User();
                // A missing user node gives a null value, and then the row is left unchanged.
                if(value != null){
                    if(value.get("username") != null){
                        user.username =(String) value.get("username");
                    }
                    else{
                        user.username = "";
                    }

                    if(value.get("country" )!= null){
                        user.country = (String) value.get("country");
                    }
                    else{
                        user.country = "";
                    }

                    if(user.country.length() > 0){
                        String str = user.country;
                        if (str.equals("AG")){
                            str = "MM";
                        }
                        holder.flag.setCountryCode(str);
                        // With a flag shown, the name is pushed 24 dp right to clear it; without
                        // one it sits at 15 dp.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.nameView.getLayoutParams();
                        params.leftMargin = (int)convertDpToPixel(24);
                        holder.nameView.setLayoutParams(params);
                    }
                    else {

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.nameView.getLayoutParams();

                        params.leftMargin = (int)convertDpToPixel(15);
                        holder.nameView.setLayoutParams(params);
                        // 0xffffff has a zero alpha byte, so the background becomes fully
                        // transparent; clearing the code removes any flag left over from a
                        // recycled row.
                        holder.flag.setBackgroundColor(0xffffff);
                        holder.flag.setCountryCode("");

                    }


                    if(user.username != null){
                        // An empty name leaves the TextView's current text as it is.
                        if(user.username.length() > 0) {
                            holder.nameView.setText(user.username);
                        }

                    }
                }

            }


            @Override
            public void onCancelled(DatabaseError error) {
                // Failures are only logged, and the row keeps what it already showed.
                Log.w("posts", "Error");
            }
        });
    }
    public HomeAdaptor(Context context) {
    }

    @Override
    public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        // Save a reference to the context
        context = parent.getContext();
        return new MasonryView(view);
    }

    @Override
    public void onBindViewHolder(HomeAdaptor.MasonryView holder, int position) {

        Post post = posts.get(position);

        // Starts the asynchronous name and flag lookup, which finishes after this method returns.
        getUser(post.poster.uid,holder);



        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Each cell is half the screen width, matching the fragment's two columns. Height defaults
        // to 16:9, ratio_mode 1 gives 4:3 and ratio_mode 2 gives a square. On a 1080 px screen
        // that is 540 wide by 960, 720 or 540 high.
        float width = metrics.widthPixels;
        width = width / 2;
        float height= width*16/9;
        long ratio =Long.compare(post.ratio_mode,1);
        if(ratio  == 0) {
            height = width*4/3;
        }
        ratio =Long.compare(post.ratio_mode,2);
        if(ratio  == 0){
            height = width;
        }





        // The view is measured 60 px smaller each way than the cell, e.g. 480 by 900 for a 540 by
        // 960 cell; the ratio set next uses the unreduced numbers.
        holder.imageView.setWidth(width - 60);
        holder.imageView.setHeight(height - 60);

        holder.imageView.setHeightRatio(height/width);
        GradientDrawable gradientDrawable = (GradientDrawable) context.getDrawable(R.drawable.background_round);
        holder.imageView.setBackground(gradientDrawable);
        // Clipping to the outline trims the loaded image to the shape of the background drawable.
        holder.imageView.setClipToOutline   (true);

        Glide.with(context)
                .load(post.thumb_url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imageView);


    }


    @Override
    public int getItemCount() {
        return posts.size();
    }
    class MasonryView extends RecyclerView.ViewHolder implements View.OnClickListener{
        HomeImageView imageView;
        TextView nameView;
        FlagImageView flag;
        public MasonryView(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.pimage);
            nameView = itemView.findViewById(R.id.name);
            flag = itemView.findViewById(R.id.flagView);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a change is pending;
            // the listener receives that value unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


}
