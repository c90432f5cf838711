// Stand-in for chatkit (com.stfalcon.chatkit), which this build can't get: a chat user.
package com.stfalcon.chatkit.commons.models;

public interface IUser {

    String getId();

    String getName();

    String getAvatar();
}
