/*
 * Static helpers that read and write the signed-in user's data in Firebase: user records under
 * users/<uid>, a follower lookup, block entries, a profile picture in Storage, and push payloads
 * handed to HttpUtil. Reads are one-shot listeners, except in getUserBlocked. Their results reach
 * callers asynchronously through the static delegate (user lists) or verifyDelegate (single
 * users), so those must be assigned before the calls. Writes go through updateChildren and merge
 * fields into existing records. Most methods use PostService's database, while getKey,
 * getUserBlocked and setBlockUser use the default database root. userLists falls back to
 * userLists0 when no record matches the locale's country.
 */
package com.prinovex.beautycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserService {

    /**
     * Receives every user list this class builds, from userLists, userLists0, userLists1 and show.
     * It is static and shared, so it must be set before those calls, and the last assignment wins
     * if several screens set it.
     */
    static UserCallback delegate;
    /**
     * Receives the single User from isAndroidUser and saveProfile, including an empty User on
     * their failure paths. It must be set before either method is called.
     */
    static VerifyCallback verifyDelegate;

    static Boolean isFinalize;
    static Boolean isInvalidate;
    static Boolean isProfileInvalidate = false;
    static String token;
    /**
     * Name and image of the poster that userLists1 is scanning; reset for each poster, so one
     * whose posts carry no poster name is skipped.
     */
    private static String username = "" ;
    private static String imgURL = "" ;

    /**
     * Writes the signed-in user's record at users/<uid> from the auth profile: display name, photo
     * URL, messaging token and the network country ISO upper-cased, so "kr" is stored as "KR".
     * updateChildren merges these into any existing fields. The read of the same node that follows
     * only logs. A signed-in user with a photo URL is required, as getCurrentUser and getPhotoUrl
     * are dereferenced directly.
     */
    static void create(final Context ctx){
        DatabaseReference post = PostService.getBeautyCameraDB(ctx);

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();
        String uid = user.getUid();
        String userName = user.getDisplayName();
        String imageURL = user.getPhotoUrl().toString();
        // This local token shadows the static field, which keeps its value.
        String token = FirebaseInstanceId.getInstance().getToken();

        FacebookSdk.getApplicationContext();
        TelephonyManager tmgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The country comes from the mobile network, while userLists queries by the device
        // locale's country, and the two can differ.
        String usercountry =  tmgr.getNetworkCountryIso();



        final DatabaseReference ref = post.child("users").child(uid);
        User newUser = new User(uid,userName,imageURL);
        newUser.setToken(token);
        newUser.country =  usercountry.toUpperCase();
        ref.updateChildren(newUser.toMap());
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String, Object> userMap = (HashMap<String, Object>) dataSnapshot.getValue();
                Log.w("posts", "success");

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error" );
            }
        });

    }

    /**
     * Overwrites only the country field of the signed-in user's record with the upper-cased
     * network country ISO. Every other field is left untouched.
     */
    static void updateCountry(final Context ctx){
        DatabaseReference post = PostService.getBeautyCameraDB(ctx);

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();
        String uid = user.getUid();

        final DatabaseReference ref = post.child("users").child(uid);

        FacebookSdk.getApplicationContext();
        TelephonyManager tmgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String usercountry =  tmgr.getNetworkCountryIso();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("country", usercountry.toUpperCase());
        ref.updateChildren(childUpdates);
    }

    /**
     * Same as updateCountry but with a caller-given country, upper-cased, so "us" is stored as
     * "US". A null country throws on toUpperCase.
     */
    static void updateCountry2(final Context ctx ,String country){
        DatabaseReference post = PostService.getBeautyCameraDB(ctx);

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();
        String uid = user.getUid();

        final DatabaseReference ref = post.child("users").child(uid);

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("country", country.toUpperCase());
        ref.updateChildren(childUpdates);
    }


    /**
     * Reads the Auth node once from the default database root, not from PostService's database.
     * The value is cast to String and a log line is written.
     */
    static void getKey(){
        DatabaseReference post = FirebaseDatabase.getInstance().getReference();

        DatabaseReference ref = post.child("Auth");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String value= (String) dataSnapshot.getValue();

                Log.w("posts", "success");

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error" );
            }
        });

    }

    /**
     * Writes the record for an email sign-in. The email is stored as the username and a fixed
     * storage image URL as the profile picture. Unlike create, it sets no country, so userLists'
     * country query does not match this user until a country update runs.
     */
    static void createEmail(final Context ctx){

        DatabaseReference post = PostService.getBeautyCameraDB(ctx);

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();
        String uid = user.getUid();
        String userName = user.getEmail();
        String imageURL = "https://firebasestorage.googleapis.com/v0/b/example-app.appspot.com/o/images%2Fwatermark.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        String token = FirebaseInstanceId.getInstance().getToken();
        final DatabaseReference ref = post.child("users").child(uid);
        User newUser = new User(uid,userName,imageURL);
        newUser.setToken(token);
        ref.updateChildren(newUser.toMap());
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String, Object> userMap = (HashMap<String, Object>) dataSnapshot.getValue();
                Log.w("posts", "success");

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error" );
            }
        });
    }

    /**
     * Lists other users whose country equals the device locale's country and hands them to
     * delegate. Only a null result, meaning no record matches, falls back to userLists0. If the
     * only match is the current user, the delegate gets an empty list. Nothing is reported when no
     * user is signed in or the read is cancelled.
     */
    static void userLists(final Context ctx){


        DatabaseReference post = PostService.getBeautyCameraDB(ctx).child("users");

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        if(currentUser == null){
            return;
        }

        final String currentUID = currentUser.getUid();
        String country = ctx.getResources().getConfiguration().locale.getCountry();
        // equalTo needs an exact match, which is why both this query and the writers upper-case
        // the country: a locale country "kr" asks for country == "KR".
        Query query = post.orderByChild("country").equalTo(country.toUpperCase());

        final ArrayList<User> list = new ArrayList<User>();



        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Map<String, Object> users = (HashMap<String, Object>) dataSnapshot.getValue();
                if (users != null) {

                    for (Map.Entry<String, Object> entry : users.entrySet()) {

                        //Get user map
                        Map singleUser = (Map) entry.getValue();
                        String uid = entry.getKey();
                        // This uses contains, not equals, so any key that has the current uid as a
                        // substring is left out, including the current user's own key.
                        if (!uid.contains(currentUID)) {

                        // Records without a username are skipped. Token and image_url may still be
                        // null on the added User.
                        if(singleUser.get("username") != null){


                            User newUser = new User();
                            newUser.uid = uid;
                            newUser.accesstoken = (String)singleUser.get("token");
                            newUser.username = (String) singleUser.get("username");
                            newUser.profile_url = (String)singleUser.get("image_url");
                            list.add(newUser);
                        }

                        }
                    }
                    delegate.onUseListFinish(list);
                }else {
                    // nobody in this country: fall back to the latest users
                    userLists0(ctx);

                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error" );
            }
        });
    }

    /**
     * Fetches the 50 records whose country sorts last when ordered by country. Records without a
     * country sort first in that ordering, so they are the first left out. Filtering matches
     * userLists. When the users node is empty the delegate is not called.
     */
    static void userLists0(final Context ctx){


        DatabaseReference post = PostService.getBeautyCameraDB(ctx).child("users");

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        if(currentUser == null){
            return;
        }

        final String currentUID = currentUser.getUid();
        Query query  = post.orderByChild("country").limitToLast(50);

        final ArrayList<User> list = new ArrayList<User>();



        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Map<String, Object> users = (HashMap<String, Object>) dataSnapshot.getValue();
                if (users != null) {

                    for (Map.Entry<String, Object> entry : users.entrySet()) {

                        //Get user map
                        Map singleUser = (Map) entry.getValue();
                        String uid = entry.getKey();
                        if (!uid.contains(currentUID)) {

                            if(singleUser.get("username") != null){


                                User newUser = new User();
                                newUser.uid = uid;
                                newUser.accesstoken = (String)singleUser.get("token");
                                newUser.username = (String) singleUser.get("username");
                                newUser.profile_url = (String)singleUser.get("image_url");
                                list.add(newUser);
                            }

                        }
                    }
                    delegate.onUseListFinish(list);
                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error" );
            }
        });
    }

    /**
     * Reads followers/current uid/followed uid once; the result is not reported.
     */
    static void isFowllower(final Context ctx,String followeduid ){


        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();
        String firebaseID = user.getUid();
        // This local username shadows the static field that userLists1 uses, so that field is not
        // changed here.
        String username = user.getDisplayName();


        DatabaseReference post = PostService.getBeautyCameraDB(ctx);
        DatabaseReference ref = post.child("followers").child(firebaseID).child(followeduid);

        //사용자 팔로합니까?
        final ValueEventListener followListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Map<String, Object> value = (HashMap<String, Object>) dataSnapshot.getValue();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        ref.addListenerForSingleValueEvent(followListener);

    }

    /**
     * Builds the user list from the posts node instead of users. Each child key is taken as a uid
     * and that uid's posts are scanned for poster data. Only users with at least one post carrying
     * a poster username appear. The current user is excluded by exact uid match, unlike the
     * substring check in userLists.
     */
    static void userLists1(final Context ctx){


        DatabaseReference post = PostService.getBeautyCameraDB(ctx).child("posts");

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        if(currentUser == null){
            return;
        }

        final String currentUID = currentUser.getUid();

        final ArrayList<User> list = new ArrayList<User>();



        post.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // null when there are no posts; the list is then empty.
                Map<String, Object> singleImage = (HashMap<String, Object>) dataSnapshot.getValue();

                if (singleImage != null)
                    for (Map.Entry<String, Object> entry : singleImage.entrySet()) {


                        // Each child of posts must be a map of post key to post map, since these
                        // casts throw if a value has another shape.
                        Map<String, Object> singleUser = (Map<String, Object>) entry.getValue();
                        String uid = entry.getKey();

                        User newUser = new User();
                        username = "";
                        imgURL = "";


                        for (Map.Entry<String, Object> entry2 : singleUser.entrySet()) {
                            //Get single post

                            Map singlePost = (Map) entry2.getValue();


                            Map<String,Object> poster = (Map<String,Object>)singlePost.get("poster");

                            if(poster != null){
                                // Within one post, profile_url overrides image_url. Across posts,
                                // a later post overwrites earlier values, and a post without
                                // poster data keeps them. Example: post A with image_url "a", then
                                // post B with profile_url "b", gives "b". The order follows
                                // HashMap iteration, not the keys.
                                if(poster.get("image_url")!= null){
                                    imgURL = (String) poster.get("image_url");
                                }

                                if(poster.get("profile_url")!=null){
                                    imgURL = (String)poster.get("profile_url");
                                }

                                if(poster.get("username")!=null){
                                    username = (String)poster.get("username");
                                }

                            }

                        }
                        // Empty name means no post of this user had a poster username, so the
                        // entry is skipped.
                        if(!(username.length() > 0)){

                        }else if (!currentUID.equals(uid)){
                            newUser.profile_url = imgURL;
                            newUser.uid = uid;
                            newUser.username = username;
                            list.add(newUser);
                        }


                    }
                    delegate.onUseListFinish(list);


            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error" );
            }
        });
    }

    /**
     * Reads one users/<uid> record and hands delegate a one-item list. A missing token becomes an
     * empty string, while username and image_url may be null. The uid is not set on the User. If
     * the record does not exist, the delegate is not called.
     */
    static void show(final Context ctx ,String uid){


        DatabaseReference post = PostService.getBeautyCameraDB(ctx).child("users").child(uid);

        final ArrayList<User> list = new ArrayList<User>();



        post.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Map<String, Object> singleUser = (HashMap<String, Object>) dataSnapshot.getValue();

                User newUser = new User();

                if (singleUser!=null) {

                    //Get user map


                    if (singleUser.get("token") != null) {
                        newUser.accesstoken = (String) singleUser.get("token");
                    } else {
                        newUser.accesstoken = "";
                    }


                    newUser.username = (String) singleUser.get("username");

                    newUser.profile_url = (String) singleUser.get("image_url");

                    list.add(newUser);
                    delegate.onUseListFinish(list);
                }

                }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error" );
            }
        });
    }

    /**
     * Attaches a persistent listener to blockedUesrs/<uid> at the default database root, so
     * onDataChange runs now and again on every change to that node. Nothing in this class removes
     * the listener. Each entry key is read as a blocked user id.
     */
    static void getUserBlocked(){
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();

        String uid = user.getUid();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("blockedUesrs");
        DatabaseReference ref_user = ref.child(uid);

        ref_user.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Map<String, Object> userList = (HashMap<String, Object>) dataSnapshot.getValue();
                if (userList != null) {

                    for (Map.Entry<String, Object> entry : userList.entrySet()) {
                        String userID = entry.getKey();
                    }

                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Records a block with two separate writes at the default database root.
     * rooms/<channelID>/blockedUesrs/<current uid> gets blocked=true, and users/<current
     * uid>/blockedUesrs/<targetID> gets the channelID. The writes are independent, so one can land
     * without the other.
     */
    static void setBlockUser(String channelID,String targetID){

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();

        String userID = user.getUid();

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        // mark the user as blocked in the room and remember the channel under the user
        DatabaseReference ref_channel = ref.child("rooms").child(channelID).child("blockedUesrs").child(userID);
        DatabaseReference ref_user = ref.child("users").child(userID).child("blockedUesrs").child(targetID);




        Map<String, Object> updateValue =  new HashMap<String, Object>();
        updateValue.put("blocked",true);
        ref_channel.updateChildren(updateValue);

        Map<String, Object> updateValue2 =  new HashMap<String, Object>();
        updateValue2.put("channelID",channelID);
        ref_user.updateChildren(updateValue2);




    }

    /**
     * Looks up user.uid and reports to verifyDelegate whether the record carries an android field.
     * Only the passed User's uid is used; a new User is returned. A missing record yields a User
     * with default fields.
     */
    static void isAndroidUser(final Context ctx ,User user){


        String uid = user.uid ;
        DatabaseReference post = PostService.getBeautyCameraDB(ctx).child("users").child(uid);

        final ArrayList<User> list = new ArrayList<User>();



        post.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Map<String, Object> singleUser = (HashMap<String, Object>) dataSnapshot.getValue();

                User newUser = new User();

                if (singleUser==null){
                    verifyDelegate.onVerifyAndroidFinish(newUser);
                    return;
                }


                newUser.accesstoken = (String)singleUser.get("token");
                newUser.username = (String) singleUser.get("username");
                newUser.profile_url = (String)singleUser.get("image_url");

                // Only presence is checked: any non-null android value sets isAndroid to true.
                if((Boolean) singleUser.get("android")==null){
                    newUser.isAndroid = false;
                }else{
                    newUser.isAndroid = true;
                }
                verifyDelegate.onVerifyAndroidFinish(newUser);


            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("posts", "Error" );
            }
        });
    }


    /**
     * Builds a push payload and hands it to HttpUtil. For text "liked" it holds notification
     * {title "", text "liked", sound "default", badge "0"}, content_available true, priority
     * "high", to, and data {postkey, the poster's uid}. post and post.poster must be non-null.
     */
    static void sendLikePush(Context ctx, Boolean isAndroid ,String to,String text ,Post post){
        Map<String, Object> var = new HashMap<>();
        HashMap<String, Object> notification = new HashMap<>();
        HashMap<String, Object> param = new HashMap<>();

        notification.put("title", "");
        notification.put("text", text);
        notification.put("sound", "default");
        notification.put("badge", "0");

        param.put("postkey",post.key);
        param.put("uid",post.poster.uid );


        var.put("notification", notification);
        var.put("content_available", true);
        var.put("priority", "high");
        var.put("to",to);
        var.put("data", param);
        // JSONObject wraps the nested HashMaps as nested JSON objects.
        JSONObject json = new JSONObject(var);

        // isAndroid must be non-null, because the if unboxes it. The two arguments to execute are
        // then "true" or "false" and the JSON text.
        String androidFlag = "false";
        if(isAndroid){
            androidFlag = "true";
        }else {
            androidFlag = "false";
        }
        new HttpUtil().execute(androidFlag, json.toString());
    }



    /**
     * Same payload as sendLikePush without the data block, so the message carries only the
     * notification fields.
     */
    static void sendMessagePush(Context ctx, Boolean isAndroid ,String to,String text){
        Map<String, Object> var = new HashMap<>();
        HashMap<String, Object> notification = new HashMap<>();


        notification.put("title", "");
        notification.put("text", text);
        notification.put("sound", "default");
        notification.put("badge", "0");


        var.put("notification", notification);
        var.put("content_available", true);
        var.put("priority", "high");
        var.put("to",to);

        JSONObject json = new JSONObject(var);

        String androidFlag = "false";
        if(isAndroid){
            androidFlag = "true";
        }else {
            androidFlag = "false";
        }

        new HttpUtil().execute(androidFlag, json.toString());
    }


    /**
     * Uploads the bitmap as a JPEG to images/posts/<uid>/thumbs/profile.jpg, replacing any earlier
     * file at that fixed path. It then fetches the download URL and merges name, URL, the stored
     * token and isAndroid=true into users/<uid>. verifyDelegate receives the filled User on
     * success and an empty User on each failure path. A signed-in user is required.
     */
    static void saveProfile(final Context context , final String name , Bitmap image){
        //파이어베이스
        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        //Reference 생성
        DatabaseReference ref = PostService.getBeautyCameraDB(context);
        String uid = mAuth.getCurrentUser().getUid();


        DatabaseReference user = ref.child("users").child(uid);
        final StorageReference storageRef = DataBase.getInstance(context).getStorageRef(context);
        StorageReference photoRef = storageRef.child("images/posts/"+uid+"/thumbs"+"/profile.jpg");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps full JPEG quality, and the whole encoded image is held in memory as
        // one byte array before upload.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        UploadTask uploadTask  = photoRef.putBytes(baos.toByteArray());






        Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                // On failure the delegate is notified here; the rethrown exception fails the
                // chained task, and onComplete then skips it.
                if (!task.isSuccessful()) {
                    User newUser = new User();
                    verifyDelegate.onVerifyAndroidFinish(newUser);
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return photoRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                // A successful task here carries the download URL of the file just uploaded.
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    final String path = downloadUri.toString();



                                final ArrayList<User> list = new ArrayList<User>();
                                // The record is read first so its existing token survives when the
                                // record is rewritten below.
                                ValueEventListener listener = new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        // If the user record does not exist this map is null, and
                                        // the record is made without a token.
                                        Map<String, Object> singleUser = (HashMap<String, Object>) dataSnapshot.getValue();
                                        if (singleUser == null) singleUser = new HashMap<>();

                                        User newUser = new User();

                                        //Get user map


                                        newUser.accesstoken = (String) singleUser.get("token");
                                        newUser.username = name;
                                        newUser.profile_url = path;
                                        newUser.isAndroid = true;
                                        // updateChildren merges, so fields of the record that
                                        // toMap leaves out stay as they were.
                                        user.updateChildren(newUser.toMap());
                                        verifyDelegate.onVerifyAndroidFinish(newUser);

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        Log.w("posts", "Error");

                                        User newUser = new User();
                                        verifyDelegate.onVerifyAndroidFinish(newUser);

                                    }
                                };

                                user.addListenerForSingleValueEvent(listener);




                } else if (uploadTask.isSuccessful()) {
                    // Handle failures after the upload; a failed upload was reported in then()
                    User newUser = new User();
                    verifyDelegate.onVerifyAndroidFinish(newUser);
                }

            }
        });

    }



    /**
     * Email and password are not used here; it only registers a listener that writes the user
     * record at the next signed-in state, and then removes itself.
     */
    static void loginEmail(final Context context ,String email, String password){
        FirebaseAuth mAuth;
        mAuth = FirebaseAuth.getInstance();

        FirebaseAuth.AuthStateListener mAuthListener1 = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d("login", "onAuthStateChanged:signed_in:" + user.getUid());
                    createEmail(context);
                    // Removing itself here makes the listener run createEmail at most once, so
                    // later auth changes do not rewrite the record through it.
                    firebaseAuth.removeAuthStateListener(this);
                } else {
                    // User is signed out
                    Log.d("login", "onAuthStateChanged:signed_out");
                }
            }
        };
        // Firebase calls a newly added auth-state listener with the current state, so an already
        // signed-in user's record is written at once.
        mAuth.addAuthStateListener(mAuthListener1);
    }
}
