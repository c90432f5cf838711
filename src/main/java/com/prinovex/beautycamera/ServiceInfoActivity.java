/*
 * Shows the terms and privacy pages in a WebView, switched by a two-tab strip, with the terms page
 * loaded at start. A ViewPager of two blank pages is attached alongside. The close button and the
 * back key both go through onBackPressed, which adds a fade transition.
 */
package com.prinovex.beautycamera;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import spencerstudios.com.bungeelib.Bungee;

public class ServiceInfoActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private NavigationTabStrip mTopNavigationTabStrip;
    WebView webView;
    ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_info);

        mViewPager = findViewById(R.id.vp);
        mTopNavigationTabStrip = findViewById(R.id.nts_top);
        mTopNavigationTabStrip.setTabIndex(0, true);
        webView = findViewById(R.id.info);
        close= findViewById(R.id.close);
        // Tab 0 is selected above, so the terms page is loaded to match it.
        webView.loadUrl("http://www.vendor.example/b_terms_e.html");

        mTopNavigationTabStrip.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {
                // Index 0 loads the terms page and any other index loads the privacy page; the
                // WebView is looked up again on each selection.
                webView = findViewById(R.id.info);
                String url;
                if(index == 0){
                     url ="http://www.vendor.example/b_terms_e.html";
                }else{
                     url ="http://www.vendor.example/b_privacy_e.html";
                }
                webView.loadUrl(url);
            }

            @Override
            public void onEndTabSelected(final String title,final int index) {
            }
        });



        // Each page is an empty View added to the container; the count of 2 matches the two tabs.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final View view = new View(ServiceInfoActivity.this.getBaseContext());
                container.addView(view);
                return view;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        // Routes the close button through onBackPressed so it gets the same fade transition as the
        // back key.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bungee.fade(ServiceInfoActivity.this);
    }
}
