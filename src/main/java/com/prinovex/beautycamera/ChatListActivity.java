/*
 * Chat-list screen that sets up a Picasso-backed image loader for chatkit dialog views and
 * receives dialog click and long-click events.
 */
package com.prinovex.beautycamera;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

public class ChatListActivity extends AppCompatActivity implements DialogsListAdapter.OnDialogClickListener<Dialog0>, DialogsListAdapter.OnDialogLongClickListener<Dialog0> {

    protected ImageLoader imageLoader;
    protected DialogsListAdapter<Dialog0> dialogsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // The loader fetches each image URL straight into the given view with Picasso; the payload
        // argument is ignored.
        imageLoader = new ImageLoader(){
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {
                Picasso.with(ChatListActivity.this).load(url).into(imageView);
            }
        };

    }

    @Override
    public void onDialogClick(Dialog0 dialog) {

    }

    @Override
    public void onDialogLongClick(Dialog0 dialog) {

    }
}
