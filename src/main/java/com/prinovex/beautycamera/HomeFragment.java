/*
 * Fragment that shows posts in a two-column staggered grid when a user is signed in; otherwise it
 * shows a gray label, an empty image and a login button. Each resume runs Configure, which
 * registers the fragment as PostService.delegate. For a signed-in user, Configure calls configure,
 * which requests either the timeline or all posts depending on the "index" saved in the TOPNAV
 * preferences. Results come back through onFinish, which sorts them by that same index and
 * installs a fresh HomeAdaptor. onPause sets PostService.stop and unregisters the delegate.
 * Tapping a post opens DetailPhoto, and after a tap on a non-zero row the next result is skipped.
 */
package com.prinovex.beautycamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import spencerstudios.com.bungeelib.Bungee;

public class HomeFragment extends Fragment implements ServiceCallback,
        HomeAdaptor.ItemClickListener ,BillingProcessor.IBillingHandler

{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Source and sort selector read in configure. 0 requests the timeline, newest first; 1
     * requests all posts, most viewed first; 2 (the default) requests all posts, newest first.
     */
    public int index;
    private String mParam1;
    private String mParam2;
    TextView label;
    RecyclerView mGridView;
    private HomeAdaptor mAdapter;
    private ArrayList<Post> mData;
    private boolean mHasRequestedMore;
    ImageView emptyImg;
    Button loginBt;
    SpacesItemDecoration decoration;
    AsymmetricGridView listView;
    PostService pService;
    HomeAdaptor adapter;
    BillingProcessor bp;
    /**
     * Last tapped row; a non-zero value makes the next onFinish reset it to 0 and return without
     * rebuilding the grid.
     */
    int position = 0;
    private OnFragmentInteractionListener mListener;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        // The framework restores arguments stored in this bundle when it recreates the fragment,
        // and onCreate reads them back.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Prepares PostService's database before onResume, which always follows onCreate, makes
        // any request.
        PostService.setDB(getActivity());
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stops PostService work and unregisters this fragment as the receiver of results until
        // Configure sets it again on resume.
        PostService.stop = true;
        PostService.delegate = null;

        // Hides all content while paused; on resume, Configure decides again what to show.
        mGridView.setVisibility(View.GONE);
        emptyImg.setVisibility(View.GONE);
        loginBt.setVisibility(View.GONE);
        mGridView.invalidate();
        mGridView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
    }
    public void configure(){
        ArrayList<Post> posts = new ArrayList<Post>();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser != null){
            emptyImg.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
            PostService.delegate = this;
            SharedPreferences sh  = getActivity().getSharedPreferences("TOPNAV", Context.MODE_PRIVATE);
            SharedPreferences.Editor et = sh.edit();

            // Falls back to 2 when nothing is saved, which requests all posts sorted newest first.
            index = sh.getInt("index",2);
            PostService.stop = false;
            mGridView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

            // Only 0 uses the timeline; every other value requests all posts.
            if(index == 0){
                PostService.timeline(getActivity().getApplicationContext());
            }
            else
            PostService.postAll(getActivity().getApplicationContext());
        }
        else {
            if(mData != null){

                if(!mData.isEmpty()){
                    // Detaching and reattaching in one transaction makes the fragment rebuild its
                    // view from onCreateView.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.detach(HomeFragment.this);
                    ft.attach(HomeFragment.this);
                    ft.commit();
                }


            }
            mGridView.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
            label.setTextColor(Color.GRAY );
            emptyImg.setVisibility(View.VISIBLE);

        }
    }
    /**
     * Called from onResume. It re-registers with PostService before checking sign-in, then either
     * hands off to configure or shows the login prompt.
     */
    void Configure(){


        PostService.stop = false;

        PostService.delegate = this;

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if(currentUser != null){
            mGridView.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
            emptyImg.setVisibility(View.GONE);
            loginBt.setVisibility(View.GONE);
            mGridView.invalidate();
            mGridView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));



            configure();
        }
        else{
            mGridView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
            mGridView.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
            label.setTextColor(Color.GRAY );
            emptyImg.setVisibility(View.VISIBLE);
            loginBt.setVisibility(View.VISIBLE);
            // Opens LoginActivity with a zoom transition; the listener is set again on each
            // signed-out resume, replacing the previous one.
            loginBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                    Bungee.zoom(getActivity());
                }
            });


        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including coming back from DetailPhoto or
        // LoginActivity, so a signed-in user gets a new request each time.
        Configure();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_home, container, false);
        // Only visibility is set here; the layout manager and adapter are attached later, in
        // onFinish.
        emptyImg = view.findViewById(R.id.empty) ;
        mGridView = view.findViewById(R.id.grid_view);
        label = view.findViewById(R.id.label);
        loginBt = view.findViewById(R.id.loginBt);
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser != null){
            emptyImg.setVisibility(View.GONE);
            mGridView.invalidate();
            mGridView.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
        }
        else {

            mGridView.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
            label.setTextColor(Color.GRAY );
            emptyImg.setVisibility(View.VISIBLE);
        }
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks the grid up again from the current view; after a detach and attach this is a new
        // view, and it gets its own spacing decoration.
        mGridView =  getView().findViewById(R.id.grid_view);
        SpacesItemDecoration decoration = new SpacesItemDecoration(30);
        mGridView.addItemDecoration(decoration);

        // Empties the previous adapter so old posts are not shown before the next onFinish.
        if(adapter != null){
            adapter.posts.clear();
            adapter.notifyDataSetChanged();
            mGridView.invalidate();
        }

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; attaching to any other
        // context throws.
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
        mListener = null;
    }

    @Override
    public void onFinish(final ArrayList<Post> posts) {
        // After a tap on a non-zero row, the first result is dropped and the current grid stays;
        // position is reset so the following result is used.
        if(position != 0){position = 0;return;}
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // Sorts in place with larger values first; the comparators return -1, 1 or 0 by direct
        // comparison rather than subtraction. Cases 0 and 2 order by created_at and case 1 by
        // views_count; any other index keeps the order received.
        switch (index){
            case 0:
                Collections.sort(posts, new Comparator<Post>() {
                    @Override
                    public int compare(final Post object1, final Post object2) {
                        if(object1.created_at > object2.created_at){
                            return -1;
                        }
                        if(object1.created_at < object2.created_at){
                            return 1;
                        }
                        return 0;
                    }
                });
                break;
            case 1:
                Collections.sort(posts, new Comparator<Post>() {
                    @Override
                    public int compare(final Post object1, final Post object2) {
                        if(object1.views_count > object2.views_count){
                            return -1;
                        }
                        if(object1.views_count < object2.views_count){
                            return 1;
                        }
                        return 0;
                    }
                });
                break;
            case 2:
                Collections.sort(posts, new Comparator<Post>() {
                    @Override
                    public int compare(final Post object1, final Post object2) {
                        if(object1.created_at > object2.created_at){
                            return -1;
                        }
                        if(object1.created_at < object2.created_at){
                            return 1;
                        }
                        return 0;
                    }
                });
                break;
        }
        // A signed-in user gets the old adapter cleared before a new one replaces it.
        if(currentUser != null){
            if(adapter != null){
                adapter.posts.clear();
                adapter.notifyDataSetChanged();

            }
            mGridView.invalidate();
            emptyImg.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
        }
        else{
            // Signed out between the request and the result: shows the empty state and rebuilds
            // the view, then still continues below and installs the adapter on the grid it holds.
            mGridView.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
            label.setTextColor(Color.GRAY );
            emptyImg.setVisibility(View.VISIBLE);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.detach(HomeFragment.this);
            ft.attach(HomeFragment.this);
            ft.commit();

        }

        // A new two-column vertical layout manager and adapter are created for every result; the
        // adapter takes the sorted list itself.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        mGridView.setLayoutManager(staggeredGridLayoutManager) ;
        adapter = new HomeAdaptor(getActivity());

        adapter.setClickListener( this);

        adapter.posts  = posts;
        mGridView.setAdapter(adapter);
        // position is always 0 at this point, because non-zero values return early, so the scroll
        // targets the first item.
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(mGridView.getContext());
        centerSmoothScroller.setTargetPosition(position);
        staggeredGridLayoutManager.startSmoothScroll(centerSmoothScroller);

    }
    @Override
    public void onItemClick(View view, int position) {


        // Reads the post from the adapter's list, so a position of NO_POSITION (-1) would throw.
        // Passing Post as an extra requires it to be Parcelable or Serializable.
        Post post = adapter.posts.get(position);
        Intent intent = new Intent(getActivity(), DetailPhoto.class);
        this.position = position;
        intent.putExtra("post",post);
        startActivity(intent);
        Bungee.zoom(getActivity());

    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Any completed purchase, whatever its productId, sets BUY_VIP to 1 and marks every listed
        // pack as bought in the private BUY_VIP preferences; commit writes synchronously.
        SharedPreferences prefs = getActivity().getSharedPreferences("BUY_VIP",0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("BUY_VIP",1);
        editor.putBoolean("com.prinovex.total",true);
        editor.putBoolean("com.prinovex.vintagepack",true);
        editor.putBoolean("com.prinovex.hazefilterpack",true);
        editor.putBoolean("com.prinovex.modernfilterpack",true);
        editor.putBoolean("com.prinovex.studiofilterpack",true);
        editor.putBoolean("com.prinovex.weddingfilterpack",true);
        editor.putBoolean("com.prinovex.floralfilterpack",true);
        editor.putBoolean("com.prinovex.maskpack",true);
        editor.commit();

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }
}
