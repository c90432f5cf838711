/*
 * Shows a grid of post images for a RecyclerView. The caller fills the posts list; each cell loads
 * the post's thumbnail with Glide, and a tap reports the cell's adapter position to the listener
 * set by setClickListener.
 */
package com.prinovex.beautycamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The profile's grid of post thumbnails; clicks are reported by adapter position.
 */
public class MasonryAdapter extends RecyclerView.Adapter<MasonryAdapter.MasonryView> {

    /**
     * The caller changes this list directly and must notify the adapter afterwards.
     */
    ArrayList<Post> posts = new ArrayList<>();
    private Context context;
    private ItemClickListener mClickListener;

    public MasonryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.masonry_item, parent, false);
        return new MasonryView(view);
    }

    @Override
    public void onBindViewHolder(MasonryView holder, int position) {
        Post post = posts.get(position);
        // The thumbnail is used when present, otherwise the full image.
        Glide.with(context).load(post.thumb_url != null ? post.thumb_url : post.image_url).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    class MasonryView extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;

        public MasonryView(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored until a listener is set; the position is passed as is, including -1
            // while the item is detached or being moved.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
