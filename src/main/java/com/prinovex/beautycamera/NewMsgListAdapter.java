/*
 * A RecyclerView adapter showing each User's username and a circle-cropped avatar loaded by Glide
 * from profile_url. Each row's view holder reports taps by adapter position to an
 * ItemClickListener, which the parent activity registers. The adapter keeps a reference to the
 * list it is given, not a copy.
 */
package com.prinovex.beautycamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class NewMsgListAdapter extends RecyclerView.Adapter<NewMsgListAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<User> userList;

    private ItemClickListener mClickListener;


    public class MyViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

        public TextView title, count;
        public ImageView thumbnail, overflow;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.name);
            thumbnail = view.findViewById(R.id.profile);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored until setClickListener is called. getAdapterPosition can return
            // RecyclerView.NO_POSITION while an update is pending, and the listener gets that
            // value unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public NewMsgListAdapter(Context mContext, ArrayList<User> userList) {
        this.mContext = mContext;
        this.userList = userList;
    }

    @Override
    public NewMsgListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_newmsg, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NewMsgListAdapter.MyViewHolder holder, int position) {
        // position indexes userList directly, so the list must not shrink without notifying the
        // adapter.
        User user = userList.get(position);
        holder.title.setText(user.username);

        Glide.with(mContext).load(user.profile_url)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.thumbnail);


    }


    @Override
    public int getItemCount() {
        return userList.size();
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

}
