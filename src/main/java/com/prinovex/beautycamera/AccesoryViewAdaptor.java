/*
 * Shows a list of Data items as outlined text rows and reports taps on them. Each bind compares
 * the row's position with the public select field: that row gets a white outline and white text,
 * and every other row is reset to grey text with no outline. Each holder slides in from the left
 * once, when it is created. Clicks go to the registered ItemClickListener as onItemClick3 with the
 * adapter position. A change to select shows only when rows are bound again.
 */
package com.prinovex.beautycamera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

public class AccesoryViewAdaptor extends RecyclerView.Adapter<AccesoryViewAdaptor.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list itself, not a copy, so the caller's
     * later edits show after a notify call.
     */
    private List<Data> mData = Collections.emptyList();
    public boolean bDown = false;
    /**
     * Position drawn as selected; 0 marks the first row until the caller changes it.
     */
    public int select = 0;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;


    // data is passed into the constructor
    public AccesoryViewAdaptor(Context context, List<Data> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.accesory_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Data data = mData.get(position);


        // The progress view is hidden on every bind, so a reused holder never keeps it showing.
        holder.loadingView.setVisibility(View.GONE);

        // Example: with select = 3, only the row bound at position 3 gets the stroke of width 2
        // and white text.
        if(select == position){
            holder.txtView.stroke = true;
            holder.txtView.strokeWidth = 2;
            holder.txtView.strokeColor = Color.parseColor("#ffffff");
            holder.txtView.setTextColor(Color.parseColor("#ffffff"));
        }else{
            // Unselected rows must reset every stroke field, because a reused holder would
            // otherwise keep the outline of the row it showed before.
            holder.txtView.stroke = false;
            holder.txtView.strokeWidth = 0;
            holder.txtView.strokeColor = Color.parseColor("#ffffff");
            holder.txtView.setTextColor(Color.parseColor("#d0d0cf"));
        }
        holder.txtView.setText(data.txt);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CircleImageView imageView;
        public OutlineTextView txtView;
        public ProgressBar loadingView;



        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imgView);
            txtView = itemView.findViewById(R.id.textView);

            loadingView = itemView.findViewById(R.id.loading);

            itemView.setOnClickListener(this);

            // Slides the row from 5000 px left of its place to 0 over 300 ms. This runs in the
            // constructor, not in bind, so reused holders do not animate again.
            ObjectAnimator animation1 = ObjectAnimator.ofFloat(itemView, "translationX", -5000f, 0f);
            animation1.setDuration(300);

            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.playTogether(animation1);
            animatorSet.start();
        }

        @Override
        public void onClick(View view) {

            // While a row is being removed, getAdapterPosition returns RecyclerView.NO_POSITION
            // (-1), and the listener receives that value.
            if (mClickListener != null) mClickListener.onItemClick3(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public Data getItem(int id) {
        // No range check here; the position goes straight to List.get.
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // Until a listener is set, clicks are ignored.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick3(View view, int position);
    }
}
