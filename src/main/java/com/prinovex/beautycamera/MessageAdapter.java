/*
 * Adapts a list of Chat entries to RecyclerView rows inflated from list_msg, each holding a
 * profile ImageView. Binding a row picks a key from that chat's members map and passes it to
 * UserService.show, after first registering this adapter in the static UserService.delegate. Row
 * clicks set bClick and are forwarded, with the adapter position, to a listener supplied through
 * setClickListener.
 */
package com.prinovex.beautycamera;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> implements UserCallback{


    ArrayList<Chat> chats;
    Context context;
    /**
     * Starts as the immutable shared empty list, so adding to it throws
     * UnsupportedOperationException until a new list is assigned.
     */
    public List<Data> mData = Collections.emptyList();
    boolean bClick = false;
    public boolean bDown = false;

    public interface ItemClickListener {
        void onItemClick2(View view, int position);
    }
    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    MainActivity activity;

    public MessageAdapter(Context context, ArrayList<Chat> chats) {
        this.mInflater = LayoutInflater.from(context);
        this.chats = chats;
        this.context = context;
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_msg, parent, false);
        return new MessageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageAdapter.ViewHolder holder, int position) {
        // The loop keeps overwriting key, so the key passed on is the last one in the map's
        // iteration order; with an empty members map the initial value is passed unchanged.
        String key = "";
        for (Map.Entry<String, Object> entry : chats.get(position).members.entrySet()) {
            key = entry.getKey();
            Log.d("test", "test");
        }

        UserService.delegate =  this;
        UserService.show(context, key);
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public ProgressBar loadingView;
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.profile);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            bClick = true;
            // getAdapterPosition can return RecyclerView.NO_POSITION when the row was removed
            // before the click was handled, and the listener receives that value as is.
            if(mClickListener != null) mClickListener.onItemClick2(view, getAdapterPosition());
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


    @Override
    public void onUseListFinish(ArrayList<User> users) {

    }
}
