/*
 * Lists the signed-in user's blocked users and lets them be unblocked. onCreate attaches a
 * Realtime Database value listener to blockedUsers/<uid>. Each change rebuilds blockDatas from a
 * map of uid to {image_url, name} and sets a new BlockListAdaptor over it, and onDestroy detaches
 * the listener. The back key is swallowed, so the close button, which finishes with a fade, is the
 * way out. onUseInfoFinish appends a single User to the same list.
 */
package com.prinovex.beautycamera;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlockedActivity extends AppCompatActivity {
    ImageButton closeBt;
    LinearLayoutManager verticalLayoutManagaer;
    /**
     * Collects each non-null User passed to onUseInfoFinish.
     */
    ArrayList<User> users = new ArrayList<>();
    BlockListAdaptor blockAdaptor;
    RecyclerView blockList;
    /**
     * Shared with every adapter built here, so an unblock in the adapter removes the entry from
     * this list as well.
     */
    List<BlockList> blockDatas = new ArrayList<>();
    DatabaseReference reference;
    /**
     * Kept so onDestroy can detach this exact listener.
     */
    ValueEventListener blockedListener;

    /**
     * The empty body with no super call means the system back action never closes this screen.
     */
    @Override
    public void onBackPressed(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);

        closeBt = findViewById(R.id.prev);
        blockList = findViewById(R.id.blockList);

        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Close();
            }
        });

        // With nobody signed in, no listener is attached, the list stays empty, and reference
        // stays null.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            String myid = firebaseUser.getUid();

            reference = PostService.getBeautyCameraDB(this)
                    .child("blockedUsers")
                    .child(myid);

            // A value listener runs again on every change under this node until onDestroy removes
            // it, and each run rebuilds blockDatas.
            blockedListener = reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The node is read as keys (uids) that each map to an object with string
                    // fields.
                    HashMap<String, HashMap<String, String>> blockedUsers = (HashMap<String, HashMap<String, String>>) snapshot.getValue();

                    // When the node is missing the snapshot value is null, and the list is
                    // cleared.
                    if(blockedUsers != null) {
                        // Cleared before each rebuild, so repeated callbacks don't add the same
                        // users twice.
                        blockDatas.clear();

                        Set<Map.Entry<String, HashMap<String, String>>> entrySet = blockedUsers.entrySet();

                        for (Map.Entry<String, HashMap<String, String>> entry : entrySet) {
                            HashMap<String, String> rawObject = entry.getValue();
                            // The child key is the blocked user's uid; it fills both uid and
                            // publisher.
                            String uid = entry.getKey();
                            // A missing field gives null, because HashMap.get returns null for
                            // absent keys.
                            String profile_url = rawObject.get("image_url");
                            String username = rawObject.get("name");
                            BlockList blockedData = new BlockList();
                            blockedData.name = username;
                            blockedData.uid = uid;
                            blockedData.profile_path = profile_url;
                            blockedData.publisher = uid;

                            blockDatas.add(blockedData);
                            // A new adapter over the same list is set after each entry. For three
                            // children, the third adapter, which sees all three, is the one left
                            // in place.
                            blockAdaptor = new BlockListAdaptor(BlockedActivity.this, blockDatas);
                            blockList.setAdapter(blockAdaptor);
                        }
                    } else if (blockAdaptor != null) {
                        // Only needed when an adapter exists; before the first data arrives there
                        // is nothing on screen to clear.
                        blockDatas.clear();
                        blockAdaptor.notifyDataSetChanged();
                    }
                }
                // On a read error the list keeps whatever it last showed.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
        // Set after the listener is attached; Firebase delivers data later, on the main thread, so
        // this setup is done before the first callback.
        verticalLayoutManagaer = new LinearLayoutManager(BlockedActivity.this, LinearLayoutManager.VERTICAL, false);
        blockList.setLayoutManager(verticalLayoutManagaer);
        blockList.addItemDecoration(new BlockDecoration());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because reference is set only when a user was signed in.
        if (reference != null) reference.removeEventListener(blockedListener);
    }
    void setAdaptor(){

    }
    void Close(){
        // overridePendingTransition comes right after finish so the fade applies to this exit.
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
    /**
     * Adds one row from a User. It sets publisher to the user's uid but leaves the uid field
     * unset, then replaces the adapter. A null user just sets the current adapter again, which may
     * itself be null.
     */
    public void onUseInfoFinish(User userdata){
        if(userdata != null) {

            users.add(userdata);
            BlockList blockedData = new BlockList();
            blockedData.name = userdata.username;
            blockedData.profile_path = userdata.profile_url;
            blockedData.publisher = userdata.uid;
            blockDatas.add(blockedData);

            blockAdaptor = new BlockListAdaptor(this, blockDatas);
            blockList.setAdapter(blockAdaptor);
        }else{
            blockList.setAdapter(blockAdaptor);
        }


    }
}
