/*
 * Shows one user's profile screen when someone is signed in with Firebase: their avatar, name,
 * like, follower and following counts, and a three-column grid of their posts. When no one is
 * signed in, it shows a sign-in prompt instead. onCreate reads the id in mParam1 from the
 * arguments. onActivityCreated finds the views and, when signed in, sets up the grid, top margin
 * and font. Each onResume starts the PostService and UserService requests with this fragment as
 * delegate, and results come back through callbacks: onFinish sorts the posts and installs a new
 * adapter, onUseListFinish fills the avatar and name, and the count callbacks fill the numbers.
 * Tapping a grid cell opens DetailPhoto with the post at that position.
 */
package com.prinovex.beautycamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import spencerstudios.com.bungeelib.Bungee;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ProfileFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileFragment extends Fragment implements ServiceCallback,MasonryAdapter.ItemClickListener,UserCallback,ProfileCallback{
    /**
     * Bundle keys for the string arguments; newInstance stores only the first two, so mParam3 is
     * null for fragments built that way.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * mParam1 is the id sent to every service request and compared with the signed-in uid to pick
     * the top margin.
     */
    private String mParam1;
    private String mParam2;
    private String mParam3;

    private OnFragmentInteractionListener mListener;
    CircleImageView profileImg;
    TextView followings;
    TextView followers;
    TextView likes;
    TextView name;
    TextView followersLabel;
    TextView followingsLabel;
    ImageView likeImg;
    ImageView emptyImg;
    Button loginBt;
    TextView label;
    RecyclerView mRecyclerView;


    /**
     * The last sorted list from onFinish; onItemClick indexes it by grid position, so it must be
     * the same list the adapter shows.
     */
    ArrayList<Post> posts;

    @Override
    public void onPause() {
        // The name and avatar are hidden only while signed in, then the host activity gets a fade
        // transition.
        super.onPause();
        if( FirebaseAuth.getInstance().getCurrentUser()!=null) {
            this.name.setVisibility(View.GONE);
            this.profileImg.setVisibility(View.GONE);
            Bungee.fade(this.getActivity());

        }


    }

    public void onResume(){
        // This runs on every resume, so the counts, posts and user details are requested again
        // each time the screen comes back.
        super.onResume();
        if( FirebaseAuth.getInstance().getCurrentUser()!=null) {
            // A screen made while signed out gets its grid, adapter, margin and font here.
            if (mRecyclerView.getLayoutManager() == null) onActivityCreated(null);
            this.name.setVisibility(View.VISIBLE);
            this.profileImg.setVisibility(View.VISIBLE);
            PostService service = new PostService();
            // The shared static flag is cleared before any request is started on the service.
            PostService.stop = false;
            // The delegate must be set before show is called so the post list comes back to
            // onFinish on this fragment.
            service.delegate =this;
            service.show(getActivity(),this.mParam1);
            // The name view is looked up again from the current view before its font is set.
            name = getView().findViewById(R.id.name);
            Typeface neotericFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/neotericr.ttf");
            name.setTypeface(neotericFont);
            String id = this.mParam1;
            // The shared flag is only cleared here; the requests below run whether or not it was
            // set.
            if (UserService.isProfileInvalidate ==true){
                UserService.isProfileInvalidate = false;

            }
            service.delegate =this;
            // profileDelegate receives the three count callbacks that the next calls trigger.
            service.profileDelegate = this;
            service.show(getActivity(),id);
            service.getLikeTotalCount(getActivity(),id);
            service.getFolloweringsCount(getActivity(),id);
            service.getFollowersCount(getActivity(),id);
            // UserService is used through static members, so its delegate is shared, and whichever
            // fragment assigned it last receives onUseListFinish.
            UserService.delegate = this;
            UserService.show(getActivity(),id);

            mRecyclerView.setVisibility(View.VISIBLE);



            profileImg.setVisibility(View.VISIBLE);

            likes.setVisibility(View.VISIBLE);
            followers.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);
            followings.setVisibility(View.VISIBLE);

            followersLabel.setVisibility(View.VISIBLE);
            followingsLabel.setVisibility(View.VISIBLE);
            likeImg.setVisibility(View.VISIBLE);
            emptyImg.setVisibility(View.GONE);
            loginBt.setVisibility(View.GONE);
            label.setVisibility(View.GONE);

        }else{

            // Signed out: the profile views and grid are hidden and the empty image, label and
            // login button are shown.
            mRecyclerView.setVisibility(View.GONE);
            profileImg.setVisibility(View.GONE);
            likes.setVisibility(View.GONE);
            followers.setVisibility(View.GONE);
            followings.setVisibility(View.GONE);
            name.setVisibility(View.GONE);

            followersLabel.setVisibility(View.GONE);
            followingsLabel.setVisibility(View.GONE);
            likeImg.setVisibility(View.GONE);
            emptyImg.setVisibility(View.VISIBLE);
            loginBt.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);

            // The button opens LoginActivity with a zoom transition; returning from it resumes
            // this fragment, which then takes the signed-in branch.
            loginBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(myIntent);
                    Bungee.zoom(getActivity());

                }
            });
        }



    }


    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProfileFragment.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        // The arguments Bundle is kept by the framework, so onCreate can read the values again
        // after the fragment is recreated.
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static ProfileFragment newInstance2(String param1, String param2,String param3) {

        // Same as newInstance, but the third argument is also stored.
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);

        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();

        // Every view is looked up whether or not anyone is signed in, so the signed-out branch of
        // onResume can hide and show them.
        profileImg = getView().findViewById(R.id.profileImage);

        likes = getView().findViewById(R.id.likes);
        followers = getView().findViewById(R.id.followers);
        followings = getView().findViewById(R.id.followings);
        name = getView().findViewById(R.id.name);
        followersLabel = getView().findViewById(R.id.followersLabel);
        followingsLabel = getView().findViewById(R.id.followingsLabel);
        likeImg = getView().findViewById(R.id.likeImg);
        emptyImg = getView().findViewById(R.id.empty);
        label = getView().findViewById(R.id.label ) ;
        loginBt = getView().findViewById(R.id.loginBt) ;

        mRecyclerView = getView().findViewById(R.id.masonry_grid);

        // Views are always looked up, but the grid, adapter, posts list and font are set up only
        // when someone is signed in. After a signed-out start, onResume runs this again once
        // someone has signed in.
        if( currentUser!= null ){
            // Another user's profile gets no top margin, while the signed-in user's own profile
            // gets a 55dp top margin.
            if (!currentUser.getUid().equals(this.mParam1)){
                FrameLayout mainLayout = getView().findViewById(R.id.main);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                mainLayout.setLayoutParams(params);
            }else{
                // The dp value is converted to pixels for this screen and the cast truncates it;
                // for example, a density of 2.0 gives 110 pixels.
                int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
                FrameLayout mainLayout = getView().findViewById(R.id.main);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
                params.setMargins(0,  pixels, 0, 0);
                mainLayout.setLayoutParams(params);

            }
            // The grid starts with an empty adapter, and onFinish replaces it once the posts
            // arrive.
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            mRecyclerView.setHasFixedSize(true);
            MasonryAdapter adapter = new MasonryAdapter(getActivity());
            mRecyclerView.setAdapter(adapter);

            posts= new ArrayList<>();
            Typeface neotericFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/neotericr.ttf");
            name.setTypeface(neotericFont);
        }








    }
    @Override
    public void onUseListFinish(ArrayList <User> users){

        // Only the first user in the list is used, so an empty list throws
        // IndexOutOfBoundsException here.
        User user= users.get(0);
        // Glide.with(this) ties the load to this fragment's lifecycle, and DiskCacheStrategy.ALL
        // caches both the downloaded and the resized image on disk.
        Glide.with(this)
                .load(user.profile_url).apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(profileImg);

        name.setText(user.username);


    }
    @Override
    public void onFinishLikesCount(int count) {
        // String.format with %d writes the count with the default locale's digits.
        likes.setText ( String.format("%d",count) );
    }
    @Override
    public void onFinishFollowingsCount(int count) {
        followings.setText ( String.format("%d",count) );
    }
    @Override
    public void onFinishFollowersCount(int count) {
        followers.setText ( String.format("%d",count) );
    }


    @Override
    public void onFinish(ArrayList <Post> posts){
        MasonryAdapter adapter = new MasonryAdapter(getActivity());
        // The sort is done in place, newest first by created_at; for example, 100, 300, 200
        // becomes 300, 200, 100. Comparing the values rather than subtracting them keeps the sign
        // right even for large values.
        Collections.sort(posts, new Comparator<Post>() {
            @Override
            public int compare(Post o1, Post o2) {
                if(o1.created_at >o2.created_at){
                    return -1;
                }else if( o1.created_at < o2.created_at){
                    return 1;
                }else{
                    return 0;
                }

            }
        });
        // The field and the adapter share one list object, so a clicked position always points at
        // the post shown in that cell.
        this.posts=posts;
        adapter.setClickListener(this);

        adapter.posts=posts;
        // A new adapter with the click listener replaces the previous one on each result.
        mRecyclerView.setAdapter(adapter);


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment is built with the plain constructor, and then
        // every parameter stays null.
        if (getArguments() != null) {

            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getString(ARG_PARAM3);


        }
    }



    /**
     * The layout is inflated with attachToRoot false, because the fragment manager adds the view
     * to its container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    /**
     * The call is forwarded only while a host is attached, because mListener is null before
     * onAttach and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnFragmentInteractionListener fails at once
        // with a RuntimeException.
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
        // The listener is cleared so the fragment keeps no reference to the activity it has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the adapter and indexes the shared posts list; putExtra accepts
        // a Post, so Post is Parcelable or Serializable.
        Post selectedPost = this.posts.get(position);
        Intent intent = new Intent(this.getActivity(),DetailPhoto.class);
        intent.putExtra("post",selectedPost);
        intent.putExtra("type",1);
        startActivity(intent);
        Bungee.zoom(this.getActivity());
    }
}
