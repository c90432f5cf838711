/*
 * A serializable model of one post with its image and thumbnail URLs, poster, creation time, view
 * and like counts, media type and ratio mode. Plain getters and setters expose the fields, and
 * toMap builds the map used to write a post. toMap holds eight fields and leaves out key and
 * isLiked.
 */
package com.prinovex.beautycamera;

import android.util.Log;

import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Post implements Serializable {
    String image_url;
    String thumb_url;
    /**
     * key is not part of toMap; it identifies the post rather than being stored with it.
     */
    String key;

    User poster;

    Double created_at;

    Long views_count;

    Long like_count;

    /**
     * Not written by toMap. The accessors are named getLiked and setLiked, not after the field.
     */
    Boolean isLiked;

    Long media_type;

    Long ratio_mode;




    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public User getPoster() {
        return poster;
    }

    public void setPoster(User poster) {
        this.poster = poster;
    }

    public Double getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Double created_at) {
        this.created_at = created_at;
    }

    public Long getViews_count() {
        return views_count;
    }

    public void setViews_count(Long views_count) {
        this.views_count = views_count;
    }

    public Long getLike_count() {
        return like_count;
    }

    public Long getMedia_type() {
        return media_type;
    }

    public Long getRatio_mode() {
        return ratio_mode;
    }

    public Boolean getLiked() {
        return isLiked;
    }

    public void setLike_count(Long like_count) {
        this.like_count = like_count;
    }

    public void setLiked(Boolean liked) {
        isLiked = liked;
    }

    public void setMedia_type(Long media_type) {
        this.media_type = media_type;
    }

    public void setRatio_mode(Long ratio_mode) {
        this.ratio_mode = ratio_mode;
    }

    /**
     * A no-argument constructor is required when Firebase turns a snapshot into a Post; it logs
     * each construction.
     */
    public Post() {
        Log.d("test", "constructor");
    }


    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("created_at", created_at);
        result.put("image_url", image_url);
        result.put("like_count", like_count);
        result.put("media_type", media_type);
        // The poster goes in as the User object itself, not as a nested map built here.
        result.put("poster", poster);
        result.put("ratio_mode", ratio_mode);
        result.put("thumb_url", thumb_url);
        result.put("views_count", views_count);
        return result;
    }
}
