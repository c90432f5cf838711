// Stand-in for chatkit (com.stfalcon.chatkit), which this build can't get: the holder classes for
// message rows and the custom incoming-image layout a MessagesListAdapter should use.
package com.stfalcon.chatkit.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MessageHolders {

    private Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> incomingImageHolder;
    private int incomingImageLayout;

    public MessageHolders setIncomingImageConfig(
            Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> holder, int layout) {
        this.incomingImageHolder = holder;
        this.incomingImageLayout = layout;
        return this;
    }

    Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> getIncomingImageHolder() {
        return incomingImageHolder;
    }

    int getIncomingImageLayout() {
        return incomingImageLayout;
    }

    /** Base of every message row holder; the adapter sets imageLoader before binding. */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

        protected Object payload;
        protected ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public abstract void onBind(MESSAGE message);
    }

    /**
     * Incoming image row for a layout that has an ImageView with id "image" and, optionally, a
     * TextView with id "messageTime".
     */
    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image>
            extends BaseMessageViewHolder<MESSAGE> {

        protected ImageView image;
        protected TextView time;

        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            View found = findByName(itemView, "image");
            image = found instanceof ImageView ? (ImageView) found : null;
            found = findByName(itemView, "messageTime");
            time = found instanceof TextView ? (TextView) found : null;
        }

        @Override
        public void onBind(MESSAGE message) {
            if (image != null && imageLoader != null) {
                imageLoader.loadImage(image, message.getImageUrl(), payload);
            }
            if (time != null && message.getCreatedAt() != null) {
                time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(message.getCreatedAt()));
            }
        }

        private static View findByName(View itemView, String name) {
            int id = itemView.getResources().getIdentifier(name, "id", itemView.getContext().getPackageName());
            return id == 0 ? null : itemView.findViewById(id);
        }
    }
}
