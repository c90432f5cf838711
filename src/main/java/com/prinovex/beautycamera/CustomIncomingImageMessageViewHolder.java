/*
 * Chatkit view holder for incoming image messages that also looks up an online-indicator view and
 * reads the sender's online state on bind.
 */
package com.prinovex.beautycamera;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingImageMessageViewHolder
        extends MessageHolders.IncomingImageMessageViewHolder<Message> {

    private View onlineIndicator;

    public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        // findViewById returns null if the item layout has no onlineIndicator view.
        onlineIndicator = itemView.findViewById(R.id.onlineIndicator);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        boolean isOnline = message.getUser().isOnline();
    }
}
