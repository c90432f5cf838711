/*
 * Adapter that lists items from a list of Data, one row each with an image, two texts and a check
 * mark for items marked as bought. Each newly created row slides in from the left. Taps are
 * forwarded with the row's position to an ItemClickListener, whose two checked exceptions are
 * caught and printed.
 */
package com.prinovex.beautycamera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.IntentSender;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

public class InAppAdaptor extends RecyclerView.Adapter<InAppAdaptor.ViewHolder> {

    private List<Data> mData = Collections.emptyList();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    // data is passed into the constructor
    public InAppAdaptor(Context context, List<Data> data) {
        this.mInflater = LayoutInflater.from(context);
        // Keeps the caller's list itself, so later changes to it show up after a notify call; a
        // null list would make getItemCount throw.
        this.mData = data;
    }
    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.inapp_row, parent, false);


        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Data data = mData.get(position);
        holder.txtView.setText(data.txt);
        holder.txtView2.setText(data.texture);
        holder.imageView.setImageResource(data.imageId);
        // Only bought items set the check image here.
        if(data.buyed){
            holder.imageView2.setImageResource(R.drawable.checked);
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder  implements  View.OnClickListener {
        public CircleImageView imageView;
        public ImageView imageView2;
        public TextView txtView;
        public TextView txtView2;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imgView);
            imageView2 = itemView.findViewById(R.id.buy);
            txtView = itemView.findViewById(R.id.textView);
            txtView2 = itemView.findViewById(R.id.textView2);
            itemView.setOnClickListener(this);

            // Runs once per created holder, not once per bind: the row moves from 5000 px left of
            // its place to 0 over 300 ms.
            ObjectAnimator anim = ObjectAnimator.ofFloat(itemView, "translationX", -5000,0);
            anim.setDuration(300);
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(anim);
            animSet.start();
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored.
            if (mClickListener != null){
                try {
                    // RemoteException and SendIntentException from the listener are printed
                    // instead of propagating out of the click.
                    mClickListener.onItemClick(view, getAdapterPosition());
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // convenience method for getting data at click position
    public Data getItem(int id) {
        // The index is not checked; -1 or any value past the end throws IndexOutOfBoundsException.
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position) throws RemoteException, IntentSender.SendIntentException;
    }




}
