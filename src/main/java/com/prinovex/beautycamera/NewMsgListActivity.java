/*
 * Lists users to start a new conversation with. onCreate registers the activity as UserService's
 * static delegate and requests the user list. onUseListFinish shows the list in a one-column grid,
 * and tapping a row opens CustomLayoutMessagesActivity with that User.
 */
package com.prinovex.beautycamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class NewMsgListActivity extends AppCompatActivity implements UserCallback, NewMsgListAdapter.ItemClickListener {

    RecyclerView recyclerView;
    ArrayList<User> users;
    NewMsgListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_msg_list);

        recyclerView = findViewById(R.id.friend);

        users = new ArrayList<>();

        // The delegate must be set before userLists runs so the result reaches this activity.
        UserService.delegate = this;
        UserService.userLists(this);
    }

    @Override
    public void onUseListFinish(ArrayList<User> us) {
        // Keeping the same list the adapter shows lets onItemClick's position index the tapped
        // user directly.
        this.users = us;
        adapter = new NewMsgListAdapter(this, us);
        GridLayoutManager mLayoutManager;
        int columnCount = 1;
        mLayoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        User selectedUser = users.get(position);
        Intent intent = new Intent(NewMsgListActivity.this, CustomLayoutMessagesActivity.class);
        intent.putExtra("selectedUser", selectedUser);
        startActivity(intent);
    }

}
