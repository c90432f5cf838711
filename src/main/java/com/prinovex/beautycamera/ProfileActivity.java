/*
 * Shows another user's profile from the User passed as the "user" extra. It puts a ProfileFragment
 * for that user into contentContainer and asks PostService whether the signed-in user follows
 * them. PostService answers through isFollowings, since the activity registers itself as
 * follerDelegate in onCreate. isFollowings sets the follow button's image and makes a tap open a
 * confirmation dialog that follows or unfollows. initProfile runs on every resume, so the fragment
 * is replaced and the follow state is read again each time the screen returns.
 */
package com.prinovex.beautycamera;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;

import spencerstudios.com.bungeelib.Bungee;

public class ProfileActivity extends AppCompatActivity implements ProfileFragment.OnFragmentInteractionListener, FollowerCallback {

    User user;
    ImageButton follow ;
    ImageButton msg;

    void initProfile() {
        Intent i = getIntent();
        // The "user" extra is required; without it user is null and reading its uid below throws.
        this.user =(User) i.getSerializableExtra("user");


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The animations must be set before replace so that they apply to this transaction.
        ft.setCustomAnimations(R.anim.fadeout, R.anim.fadein);
        String moved_user_uid = this.user.uid;
        String  username = this.user.username;
        ft.replace(R.id.contentContainer, ProfileFragment.newInstance2(moved_user_uid, this.user.profile_url, username)).commit();
        // The answer arrives later through isFollowings, not as a return value.
        PostService.isUserFollowings(this, moved_user_uid);
        String myUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // On the signed-in user's own profile the message and follow buttons are hidden.
        if (myUid.equals(moved_user_uid)) {
            msg.setVisibility(View.GONE);
            follow.setVisibility(View.GONE);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        ImageButton prev = findViewById(R.id.prev);
        follow = findViewById(R.id.follow);
        msg = findViewById(R.id.msg);
        // onCreate runs before the onResume that calls initProfile, so the static delegate is set
        // before the follow query is made.
        PostService.follerDelegate = this;

        prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileActivity.this, CustomLayoutMessagesActivity.class);
                intent.putExtra("selectedUser", ProfileActivity.this.user);
                startActivity(intent);
            }
        });

    }

    /**
     * false shows the follow text and calls SetFollowers on OK; true shows the unfollow text and
     * calls SetUnFollowers.
     */
    public void showAlertFollow(final Boolean isFollowings) {
        int followColor = getResources().getColor(R.color.colorOrange);
        int title_color =  getResources().getColor(R.color.colorPrimaryDark);
        String content = isFollowings == false ? getResources().getString(R.string.follow) : getResources().getString(R.string.unfollow);

        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.information))
                .content(content)
                .positiveText(getResources().getString(R.string.ok))
                .negativeText(getResources().getString(R.string.cancel))
                .titleColor(Color.BLACK)
                .contentColor(title_color)
                .backgroundColor(Color.WHITE)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (isFollowings == false) {
                            PostService.SetFollowers(ProfileActivity.this, ProfileActivity.this.user.uid  );
                        } else {
                            PostService.SetUnFollowers(ProfileActivity.this, ProfileActivity.this.user.uid  );
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.initProfile();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    public void isFollowings(final Boolean _isFollowings) {
        // The button is looked up again rather than taken from the field, and the method returns
        // if the layout has no such view.
        ImageButton followBt = findViewById(R.id.follow);

        if (followBt == null) return;
        if (_isFollowings == true) {
            followBt.setImageResource(R.drawable.unfollow_bt);
        } else {
            followBt.setImageResource(R.drawable.follow_bt);
        }
        // Each callback replaces the listener, so a tap always uses the most recent follow state.
        followBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertFollow(_isFollowings);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Bungee's card transition plays on every pause, including when the message screen is
        // opened.
        Bungee.card(this);
    }

    @Override
    public void onBackPressed ()
    {
        super.onBackPressed();
        // The fade transition is applied after super.onBackPressed has started finishing the
        // activity.
        Bungee.fade(ProfileActivity.this);
    }

}
