// Stand-in for chatkit (com.stfalcon.chatkit), which this build can't get: a chat message.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {

    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
