/*
 * Activity that shows a web page in a WebView: the terms page when the "type" extra is 0 or
 * absent, and the privacy page for any other value. Leaving with back plays a fade transition
 * after super has finished the activity.
 */
package com.prinovex.beautycamera;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import spencerstudios.com.bungeelib.Bungee;

public class InfoActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Integer index = getIntent().getIntExtra("type",0);
        webView = findViewById(R.id.info);
        String url;
        if(index == 0){
            url = "http://www.photoapp.example/b_terms_e.html";
        }
        else{
            url = "http://www.photoapp.example/b_privacy_e.html";
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bungee.fade(this);
    }
}
