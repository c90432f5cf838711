/*
 * Shows the signed-in user's chats as a chatkit dialog list, or an image, label and login button
 * when nobody is signed in. onCreate registers the fragment as ChatService's static delegate and
 * starts observing chats. ChatService then calls onFinish with the chat list, and onFinish reads
 * each member's user record from the database and builds one Dialog0 per chat. Once every chat has
 * a dialog, onFinish gives the list to a fresh adapter. onFinish relies on imageLoader and
 * dialogsList, which onActivityCreated assigns. Tapping a dialog opens the conversation with the
 * other member, and onResume and onPause switch between the list and the login prompt.
 */
package com.prinovex.beautycamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import spencerstudios.com.bungeelib.Bungee;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link MessagesFragment.OnFragmentInteractionListener}
 * interface.
 */
public class MessagesFragment extends Fragment implements ChatDelegate, DialogsListAdapter.OnDialogClickListener<Dialog0> {

    /**
     * Keys for the two strings that newInstance stores in the arguments bundle and onCreate reads
     * back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Views of the signed-out prompt, found in onCreateView and shown or hidden on each resume.
     */
    ImageView emptyImg;
    TextView label;
    Button loginBt;

    /**
     * Passing values through setArguments lets them survive when the fragment manager recreates
     * the fragment through the empty constructor.
     */
    public static MessagesFragment newInstance(String param1, String param2) {
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        //  Check USer is logged In
        boolean isLoggedIn = FirebaseAuth.getInstance().getCurrentUser() != null;

        // The login state is checked on every resume, so coming back from LoginActivity switches
        // to the list without recreating the fragment; dialogsList must already be assigned by
        // onActivityCreated here.
        if (isLoggedIn) {
            dialogsList.setVisibility(View.VISIBLE);
            dialogsList.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
            emptyImg.setVisibility(View.GONE);
            loginBt.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
        } else {
            emptyImg.setVisibility(View.VISIBLE);
            loginBt.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);

            // The click listener is only installed in the signed-out branch; it opens
            // LoginActivity and plays Bungee's zoom transition.
            loginBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    Bungee.zoom(getActivity());
                }
            });
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // The list stays hidden while paused; onResume makes it visible again only when a user is
        // signed in.
        dialogsList.setVisibility(View.GONE);
    }

    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    RecyclerView megList;
    DialogsListAdapter<Dialog0> dialogsAdapter;
    DialogsList dialogsList;
    /**
     * Handed to every DialogsListAdapter built in onFinish so chatkit loads avatar URLs through
     * Picasso.
     */
    ImageLoader imageLoader;
    Context context;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // getView is non-null here because onCreateView has already returned the inflated layout.
        dialogsList = getView().findViewById(R.id.dialogsList);
        dialogsList.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {
                Picasso.with(getActivity()).load(url).into(imageView);
            }
        };

    }

    /**
     * Uses the chat key as the dialog id and sets the unread count to 0; the avatar is taken from
     * index 1, the member who is not the signed-in user. us must hold at least two users, or
     * get(1) throws.
     */
    public Dialog0 getDialog(Chat ch, ArrayList<User> us, Message msg) {
        return new Dialog0(
                ch.key,
                ch.title,
                us.get(1).profile_url,
                us,
                msg,
                0);
    }

    /**
     * dialogsAdapter must exist first, so this is only called after onFinish has built the
     * adapter.
     */
    public void setListener() {
        dialogsAdapter.setOnDialogClickListener(this);
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MessagesFragment() {
    }

    /**
     * Each call builds a new adapter and dialog list that the callbacks of this call share. For
     * example, with 3 chats of two members each, 6 reads go out and a dialog is added when the
     * second member of each chat arrives. The adapter is attached when the third dialog is added.
     * With an empty chat list no read is made and no adapter is ever attached.
     */
    @Override
    public void onFinish(ArrayList<Chat> chats) {
        dialogsAdapter = new DialogsListAdapter<>(this.imageLoader);
        final ArrayList<Dialog0> dialogs = new ArrayList<Dialog0>();
        DatabaseReference mDatabaseRef = PostService.getBeautyCameraDB(getActivity());
        final Context view_context = this.context;
        for(final Chat chat : chats) {
            // Collects the members of this chat only; every member callback of this chat appends
            // to it.
            final ArrayList<User> users = new ArrayList<>();
            for( Map.Entry<String, Object> entry : chat.members.entrySet()){
                String _key = entry.getKey();
                // One single-shot read per member; the callbacks come back in any order, so the
                // signed-in user is put first and the other member lands at index 1.
                mDatabaseRef.child("users").child(_key).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The user record is read as a raw map; token, username and image_url are
                        // copied into a User, and the snapshot key becomes the uid.
                        HashMap<String, Object> output = (HashMap<String, Object>)dataSnapshot.getValue();
                        // A member without a user record gets a user with only the uid.
                        if (output == null) output = new HashMap<>();
                        User user = new User();
                        user.accesstoken = (String) output.get("token");
                        user.username = (String) output.get("username");
                        user.uid  = dataSnapshot.getKey();
                        user.profile_url = (String)output.get("image_url");
                        // getCurrentUser is assumed non-null, because onFinish runs for a
                        // signed-in user's chats.
                        if (user.uid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) users.add(0, user); else users.add(user);
                        // A dialog is built when the second member of the chat is loaded. The size
                        // check stops the list from growing past one entry per chat.
                        if (users.size() == 2) {
                            if (dialogs.size() != chats.size() ) {
                                Message msg = new Message(chat.key, users.get(0), chat.lastMessage);
                                Dialog0 dialog = getDialog(chat, users, msg);
                                dialogs.add(dialog);
                            }
                        }
                        // Dialogs are ordered by when their second member arrived, not by the
                        // order of chats.
                        if (dialogs.size() == chats.size()) {
                            dialogsAdapter.setItems(dialogs);
                            setListener();
                            dialogsList.setAdapter(dialogsAdapter);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read is only logged, so that chat gets no dialog and the count
                        // never reaches chats.size(). The list is then not attached.
                        Log.w("posts", "Error");
                    }
                });

            }
            Log.d("test", "test");
        }

    }

    @Override
    public void onDialogClick(Dialog0 dialog) {
        Intent intent = new Intent(getActivity(), CustomLayoutMessagesActivity.class);
        // The user at index 1 is the other member, and the chat key lets the message screen open
        // this existing conversation.
        intent.putExtra("selectedUser", dialog.getUsers().get(1));
        intent.putExtra("chatKey", dialog.getId());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The delegate is a static field, so the fragment created last receives onFinish; it must
        // be set before observeChats so the first result is not missed.
        ChatService.delegate = this;
        ChatService.observeChats(getActivity());


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        emptyImg = view.findViewById(R.id.empty);
        label = view.findViewById(R.id.label);
        loginBt = view.findViewById(R.id.loginBt);

        return view;
    }

    /**
     * Forwards the uri to the host only while the fragment is attached and mListener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching throws and the fragment
        // cannot be shown.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so onButtonPressed stops calling an activity that is gone.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
