/*
 * Holds one chatkit dialog row: id, name, photo, member list, last message and unread count. All
 * values are fixed at construction except the last message, which chatkit can replace through
 * setLastMessage.
 */
package com.prinovex.beautycamera;

import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.ArrayList;

/**
 * One row of the chats list: a chat between users, with its last message.
 */
public class Dialog0 implements IDialog<Message> {
    private String id;
    private String dialogName;
    private String dialogPhoto;
    private ArrayList<User> users;
    private Message lastMessage;
    private int unreadCount;

    public Dialog0(String id, String name, String photo, ArrayList<User> users, Message lastMessage, int unreadCount) {
        this.id = id;
        this.dialogName = name;
        this.dialogPhoto = photo;
        // The list passed in is kept and getUsers returns that same list.
        this.users = users;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDialogPhoto() {
        return dialogPhoto;
    }

    @Override
    public String getDialogName() {
        return dialogName;
    }

    @Override
    public ArrayList<User> getUsers() {
        return users;
    }

    @Override
    public Message getLastMessage() {
        return lastMessage;
    }

    @Override
    public void setLastMessage(Message message) {
        // The only setter; chatkit calls it to show a newer last message in the row.
        this.lastMessage = message;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }
}
