/*
 * Shows one post passed in the intent: its image loaded by Glide and its poster's name, which
 * opens ProfileActivity with that poster. The on-screen back button and the system back both go
 * through onBackPressed, which adds a fade transition.
 */
package com.prinovex.beautycamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import spencerstudios.com.bungeelib.Bungee;

/**
 * One post: its picture and its poster's name, which opens the poster's profile.
 */
public class DetailPhoto extends AppCompatActivity {

    Post post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo);

        post = (Post) getIntent().getSerializableExtra("post");
        TextView name = findViewById(R.id.name);
        // A post without a poster shows an empty name.
        name.setText(post.poster == null ? "" : post.poster.username);
        // The poster's name opens their profile.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailPhoto.this, ProfileActivity.class);
                // The whole poster User object is passed as the "user" extra.
                intent.putExtra("user", post.poster);
                startActivity(intent);
            }
        });
        // The full image_url is loaded here, not the thumbnail.
        Glide.with(this).load(post.image_url).into((ImageView) findViewById(R.id.photo));
        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade runs after the activity has started finishing, for both the prev button and the
        // system back key.
        Bungee.fade(this);
    }
}
