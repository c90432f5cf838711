/*
 * A chat message in the form chatkit displays: id, sender, text and creation date, with an
 * optional image or voice clip. Through MessageContentType.Image, getImageUrl tells chatkit's
 * holders whether to show the image layout.
 */
package com.prinovex.beautycamera;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * A chat message for chatkit; it can carry an image or a voice clip besides its text.
 */
public class Message implements IMessage, MessageContentType.Image {
    private String id;
    private String text;
    private User user;
    private Date createdAt;
    private Image image;
    private Voice voice;

    /**
     * Seconds since the epoch, set by ChatService.create when the message is written.
     */
    public Double timestamp;

    public Message(String id, User user, String text) {
        // Without a date the message is stamped with the current time.
        this(id, user, text, new Date());
    }

    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String getImageUrl() {
        // chatkit's holders take a null url to mean a plain text message.
        return image == null ? null : image.url;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Voice getVoice() {
        return voice;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }

    public static class Image {
        private String url;

        public Image(String url) {
            this.url = url;
        }
    }

    /**
     * A voice clip: its URL and a duration, both fixed at construction.
     */
    public static class Voice {
        private String url;
        private int duration;

        public Voice(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }
}
