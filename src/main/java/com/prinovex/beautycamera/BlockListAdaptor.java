/*
 * Shows blocked users as rows, each with a name and a circle-cropped picture loaded by Glide. A
 * row's unblock button opens a confirmation dialog. On OK the user is deleted through
 * PostService.deleteBlockedUser, the entry is removed from the list, and the whole list is drawn
 * again. The list is the caller's own instance, so removing an entry here also shrinks the
 * caller's list.
 */
package com.prinovex.beautycamera;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Collections;
import java.util.List;

public class BlockListAdaptor extends RecyclerView.Adapter<BlockListAdaptor.ViewHolder> {
    MainActivity activity;
    private ItemClickListener mClickListener;
    /**
     * Set in the constructor to the caller's list itself; the dialog callback removes entries from
     * it.
     */
    public List<BlockList> mData = Collections.emptyList();
    boolean bClick = false;
    public boolean bDown = false;
    private LayoutInflater mInflater;
    Context context;


    // data is passed into the constructor
    public BlockListAdaptor(Context context, List<BlockList> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.blocked_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each bind sets the name and starts a fresh image load into the reused ImageView.
        BlockList data = mData.get(position);


         holder.name.setText(data.name);
         // circleCrop() crops the loaded image to a circle before it is shown.
         Glide.with(context)
                .load(data.profile_path)
                .apply(new RequestOptions().circleCrop())
                .into(holder.profile);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView message, name;
        public ImageView profile;
        public ImageView memberView, backView;
        public ProgressBar loadingView;
        public Button unblockBt;


        public ViewHolder(View itemView) {
            super(itemView);

            bDown = false;

            message = itemView.findViewById(R.id.message);

            name = itemView.findViewById(R.id.name);

            profile = itemView.findViewById(R.id.profile);

            unblockBt = itemView.findViewById(R.id.unblock);
            // Only the unblock button gets a click handler; pressing it opens the confirmation
            // dialog for this row.
            unblockBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showUnblockAlert();
                }
            });
        }
            void showUnblockAlert(){
                // The row is read when the dialog opens; a list update before OK can replace the
                // adapter and leave this holder without a position.
                int position = getAdapterPosition();
                // The entry object is captured when the dialog opens, so the later remove finds
                // this same entry even if positions have shifted in the meantime.
                final BlockList item = mData.get(position);

                int colorid = context.getResources().getColor(R.color.colorPrimaryDark);
                // Title and button labels come from string resources, but the question text is a
                // fixed English string.
                new MaterialDialog.Builder(context)
                        .title(context.getResources().getString(R.string.information))
                        .content("Are you sure you want to Unblock this user?")

                        .positiveText(context.getResources().getString(R.string.ok))
                        .negativeText(context.getResources().getString(R.string.cancel))
                        .titleColor(Color.BLACK)
                        .contentColor(colorid)
                        .backgroundColor(Color.WHITE)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The delete request is sent first, and the local removal and
                                // redraw follow at once without waiting for its result.
                                PostService.deleteBlockedUser(context, item.uid);
                                // BlockList does not override equals, so remove matches by
                                // identity and takes out only this exact object.
                                mData.remove(item);
                                // Redraws every row, because positions after the removed one have
                                // shifted.
                                notifyDataSetChanged();


                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    // Cancel leaves both the list and the stored block unchanged.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                }).show();

            }

        @Override
        public void onClick(View view) {
            // Records that a row was tapped, then passes the tap to the listener if one is set.
            bClick = true;
                if (mClickListener != null)
                    mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public BlockList getItem(int id) {
        // No range check; the position goes straight to List.get.
        return mData.get(id);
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
