// Stand-in for chatkit (com.stfalcon.chatkit), which this build can't get: marker for messages with extra content.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    /** A message that carries an image; a null url means it is shown as text. */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
