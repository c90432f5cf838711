// Stand-in for chatkit (com.stfalcon.chatkit), which this build can't get: keeps the messages
// newest-first (position 0 is the newest, shown at the bottom of a MessagesList) and shows text
// and image messages, outgoing ones (from senderId) on the end side.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_INCOMING_TEXT = 1;
    private static final int TYPE_OUTGOING_TEXT = 2;
    private static final int TYPE_INCOMING_IMAGE = 3;
    private static final int TYPE_OUTGOING_IMAGE = 4;

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    /**
     * Appends older messages after the ones held. The list must be newest-first; with reverse true
     * it is taken as oldest-first and reversed (the caller's list is not changed).
     */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<MESSAGE> toAdd = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(toAdd);
        }
        int start = items.size();
        items.addAll(toAdd);
        notifyItemRangeInserted(start, toAdd.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MESSAGE message = items.get(position);
        boolean outgoing = message.getUser() != null && senderId != null
                && senderId.equals(message.getUser().getId());
        boolean image = message instanceof MessageContentType.Image
                && ((MessageContentType.Image) message).getImageUrl() != null;
        if (image) {
            return outgoing ? TYPE_OUTGOING_IMAGE : TYPE_INCOMING_IMAGE;
        }
        return outgoing ? TYPE_OUTGOING_TEXT : TYPE_INCOMING_TEXT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageHolders.BaseMessageViewHolder<?> holder;
        switch (viewType) {
            case TYPE_INCOMING_IMAGE:
                if (holders.getIncomingImageHolder() != null && holders.getIncomingImageLayout() != 0) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(holders.getIncomingImageLayout(), parent, false);
                    holder = newHolder(holders.getIncomingImageHolder(), view);
                } else {
                    holder = new ImageHolder(newImageView(parent.getContext()));
                }
                break;
            case TYPE_OUTGOING_IMAGE:
                holder = new ImageHolder(newImageView(parent.getContext()));
                break;
            case TYPE_OUTGOING_TEXT:
                holder = new TextHolder(newTextView(parent.getContext(), Gravity.END));
                break;
            default:
                holder = new TextHolder(newTextView(parent.getContext(), Gravity.START));
                break;
        }
        holder.imageLoader = imageLoader;
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageHolders.BaseMessageViewHolder<IMessage> messageHolder =
                (MessageHolders.BaseMessageViewHolder<IMessage>) holder;
        messageHolder.imageLoader = imageLoader;
        messageHolder.onBind(items.get(position));
    }

    private static MessageHolders.BaseMessageViewHolder<?> newHolder(
            Class<? extends MessageHolders.BaseMessageViewHolder<? extends MessageContentType.Image>> holderClass, View view) {
        try {
            Constructor<? extends MessageHolders.BaseMessageViewHolder<? extends MessageContentType.Image>> constructor =
                    holderClass.getDeclaredConstructor(View.class, Object.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view, null);
        } catch (Exception e) {
            throw new RuntimeException("Can't create message holder " + holderClass.getName(), e);
        }
    }

    private static TextView newTextView(Context context, int gravity) {
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        TextView textView = new TextView(context);
        textView.setGravity(gravity);
        textView.setPadding(pad * 2, pad, pad * 2, pad);
        textView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    private static ImageView newImageView(Context context) {
        int size = (int) (160 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return imageView;
    }

    /** Built-in text row: the whole row is the TextView. */
    private static class TextHolder extends MessageHolders.BaseMessageViewHolder<IMessage> {

        TextHolder(TextView itemView) {
            super(itemView, null);
        }

        @Override
        public void onBind(IMessage message) {
            ((TextView) itemView).setText(message.getText());
        }
    }

    /** Built-in image row: the whole row is the ImageView. */
    private static class ImageHolder extends MessageHolders.BaseMessageViewHolder<IMessage> {

        ImageHolder(ImageView itemView) {
            super(itemView, null);
        }

        @Override
        public void onBind(IMessage message) {
            if (imageLoader != null && message instanceof MessageContentType.Image) {
                imageLoader.loadImage((ImageView) itemView, ((MessageContentType.Image) message).getImageUrl(), payload);
            }
        }
    }
}
