/*
 * Shows a subscription screen with weekly, monthly and yearly plan buttons, a timer-driven header
 * frame animation and looping background music. onCreate wires the views, configures the Purchases
 * SDK and a BillingProcessor, and starts the animation. Price labels are filled by the
 * BillingProcessor in onBillingInitialized, while click handlers come from the Purchases offerings
 * fetched in onResume. A successful purchase on either path writes BUY_VIP=1 to shared
 * preferences, sets UserService.isInvalidate and cancels the timer. The `end` flag and `timer` are
 * shared between the UI thread, the timer task and the purchase callbacks.
 */
package com.prinovex.beautycamera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import spencerstudios.com.bungeelib.Bungee;

public class SubscribeActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
        MediaPlayer background;
        AnimationDrawable animation;
        Button     subscribeW;
        Button     subscribeM;
        Button     subscribeY;
        Button     subscribeRestore;
        ImageView  prevBt;
        /**
         * Gates frame changes; once set false on finish or purchase, any tick already queued on
         * the UI thread leaves the image as it is.
         */
        Boolean    end = true;
        /**
         * Created by Starter and cancelled and nulled by Finalize and the purchase callbacks, so
         * null means no frame cycle is running.
         */
        Timer       timer;
        TimerTask   tt;
        TextView    desc;
        TextView    dDesc;
        SkuDetails   subsY;
        SkuDetails   subsM;

    private static SoundPool    soundPool;
    private static HashMap<Integer, Integer> soundPoolMap;
    TextView    term;
    TextView    privacy;
    Sensor      mGravitySensor;
    SensorManager mSensorManager;

    private        BillingClient billingClient;
    /**
     * The raw resource id also serves as the key for its entry in soundPoolMap.
     */
    public final static int      DING_DONG       = R.raw.back2;

    // Frames cycled by the header animation.
    int[] frames = {R.drawable.s0, R.drawable.s28, R.drawable.s1, R.drawable.s26, R.drawable.s2, R.drawable.s25,
            R.drawable.s3, R.drawable.s24, R.drawable.s4, R.drawable.s27, R.drawable.s5, R.drawable.s23, R.drawable.s6,
            R.drawable.s22, R.drawable.s7, R.drawable.s19, R.drawable.s8, R.drawable.s21, R.drawable.s9, R.drawable.s17,
            R.drawable.s10, R.drawable.s20, R.drawable.s11, R.drawable.s14, R.drawable.s12, R.drawable.s18,
            R.drawable.s13, R.drawable.s15, R.drawable.s16};

    /**
     * Posted to the header image so it runs on the UI thread; it schedules a one-second timer
     * whose ticks hop back to the UI thread to show the next frame.
     */
    class Starter implements Runnable {
        /**
         * Advances once per tick; with 29 frames, the thirtieth tick wraps it to 0 and shows the
         * first frame again.
         */
        int index = 0;
        ImageView    imgView;

        Starter (ImageView  imgView) {
            this.imgView = imgView;
        }
        @Override
        public void run() {
            // Each run replaces tt, so only the most recently scheduled task stays reachable
            // through the field.
            tt = new TimerTask() {
                @Override
                public void run() {
                    // Timer ticks arrive on the timer's own thread, and views may only be touched
                    // on the UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Wrapping before indexing keeps frames[index] in range, because index
                            // keeps growing even while end is false.
                            index = index % frames.length;

                            if (end) {
                                DrawableCrossFadeFactory factory =
                                        new DrawableCrossFadeFactory.Builder()
                                                .setCrossFadeEnabled(true)
                                                .build();

                                imgView.setImageResource(frames[index]);

                            }
                            index++;
                        }
                    })        ;
                }
            };
            timer = new Timer();
            // Zero delay and a 1000 ms period: the first frame shows at once, then one per second.
            timer.schedule(tt, 0, 1000);
        }

    }
    /**
     * Sets the header image to the `animation` drawable, then posts a Starter so the frame cycle
     * begins when the view's queue runs it.
     */
    private void startAnimation () {
        ImageView    imgView = (ImageView)findViewById(R.id.pro);
        RelativeLayout.LayoutParams     lp = new RelativeLayout.LayoutParams(80, 90);

        lp.alignWithParent = true;
        imgView.setImageDrawable(animation);

        imgView.post(new Starter(imgView));

    }

    /**
     * Builds a SoundPool with game/sonification audio attributes and records the sound ids that
     * load returns.
     */
    public void initSounds(Context context) {
        AudioAttributes audioAttrib = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        SoundPool.Builder builder= new SoundPool.Builder();
        builder.setAudioAttributes(audioAttrib);


        this.soundPool = builder.build();

        this.soundPoolMap = new HashMap<Integer, Integer>(2);
        // Maps the resource id to the id SoundPool assigns, which is what a later play call on the
        // pool would need.
        this.soundPoolMap.put( DING_DONG, this.soundPool.load(context, R.raw.back2, 1) );
        this.soundPoolMap.put( 0, this.soundPool.load(context, 0, 2) );

    }

    /**
     * The argument is not read; each call creates a new MediaPlayer for back3 and stores it in
     * background, which onPause and Finalize stop and release.
     */
    public void play(int soundID) {

        background = MediaPlayer.create(getBaseContext(), R.raw.back3);

        // Quarter volume on both the left and right channels.
        background.setVolume(0.25f, 0.25f);
        background.setLooping(true); // Set looping
        background.start();

    }

    /**
     * Makes the header image square, with each side equal to the screen width in pixels; a 1080 px
     * wide screen gives 1080 x 1080.
     */
    void    initLayout() {
        ImageView    imgView = (ImageView)findViewById(R.id.pro);
        float       rcpW;
        ViewGroup.LayoutParams      vp;

        rcpW = getResources().getDisplayMetrics().widthPixels;

        vp = imgView.getLayoutParams();
        vp.width = (int)rcpW;
        vp.height = (int)rcpW;
        imgView.setLayoutParams(vp);

    }

    /**
     * Binds to the in-app billing service only when the package manager resolves a service for the
     * intent; the connection callbacks are empty, so nothing from the binding is stored.
     */
    void    initBilling(){
        // Initialize the billing flow

        ServiceConnection mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }
        };

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        PackageManager pm = getPackageManager();
        // Resolving first means bindService is only tried when some service can handle the intent.
        List<ResolveInfo> intentServices = pm.queryIntentServices(serviceIntent, 0);

        if (intentServices != null && !intentServices.isEmpty()) {
            // service available to handle that Intent
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        }

    }

    /**
     * Stops the frame cycle and music; the null checks let it run after onPause has already
     * released the player.
     */
    void    Finalize() {

        // Sets the same shared flag that both purchase callbacks set.
        UserService.isInvalidate = true;
        end = false;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (background != null) {
            background.stop();
            background.release();
            background = null;
        }

    }

    String licenseKey;
    BillingProcessor bp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which is why it comes
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        mSensorManager = (SensorManager)getSystemService( Context.SENSOR_SERVICE );
        mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        setContentView(R.layout.activity_subscribe);
        prevBt = (ImageView)findViewById(R.id.sub_prev);
        subscribeM = (Button)findViewById(R.id.subscribeMBt);
       subscribeY = (Button)findViewById(R.id.subscribeYBt);
        subscribeW = (Button) findViewById(R.id.subscribeWBt);
        desc = (TextView) findViewById(R.id.descS);
        dDesc = (TextView) findViewById(R.id.desc);
        // Needs the layout inflated above, since it looks up the header image by id.
        initLayout();

        privacy = (TextView)findViewById(R.id.privacy);
        term = (TextView)findViewById(R.id.term);

        licenseKey = "YOUR_LICENSE_KEY";
        desc.setText(R.string.sub_desc);
        dDesc.setText (getResources().getString(R.string.subscribe_use));
        // Enable verbose Purchases logging.
        Purchases.setDebugLogsEnabled(true);

        // Configure Purchases with the RevenueCat API key.
        Purchases.configure(this, "YOUR_REVENUECAT_API_KEY");
        prevBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        term.setText(getResources().getString(R.string.term));
        privacy.setText( getResources().getString(R.string.privacy));
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewTermAndPrivacy(1);
            }
        });
        term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewTermAndPrivacy(0);
            }
        });

        // Registers this activity as the handler: onBillingInitialized fills the price labels and
        // onProductPurchased records a purchase.
        bp = new BillingProcessor(getApplicationContext(), licenseKey, "YOUR_MERCHANT_ID", this);
        bp.initialize();

        // Runs after initLayout, so the animation plays in the already square-sized header.
        startAnimation();
        Animation bounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        // Only the yearly button gets the bounce animation.
        subscribeY.setAnimation(bounce);

    }

    /**
     * Opens InfoActivity with extra "type": 0 from the terms link, 1 from the privacy link.
     */
    void    viewTermAndPrivacy(int type) {
        Intent    intent = new Intent (this, InfoActivity.class);
        intent.putExtra("type", type);

        startActivity(intent);
        // The zoom transition is applied right after starting the activity.
        Bungee.zoom(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Offerings are fetched on every resume; an error is only logged, so buttons keep whatever
        // listener they had before.
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(@NotNull Offerings offerings) {
                showScreen(offerings);
            }

            @Override
            public void onError(@NotNull PurchasesError error) {
                Log.e("Purchases Sample", error.getMessage());
            }
        });

        // Paired with onPause, which releases this player, so each resume creates a fresh one.
        play(R.raw.back2);
    }

    /**
     * Starts the purchase flow for the package. Success grants VIP and stops the animation, a
     * failure other than a user cancel stores 0 and shows the error, and a cancel changes nothing.
     */
    private void makePurchase(com.revenuecat.purchases.Package aPackage, Button aButton) {
        Purchases.getSharedInstance().purchasePackage(this, aPackage, new MakePurchaseListener() {
            @Override
            public void onCompleted(@NotNull Purchase purchase, @NotNull PurchaserInfo purchaserInfo) {
                // Grant user entitlements
                SharedPreferences prefs = getSharedPreferences("BUY_VIP", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putInt("BUY_VIP", 1);
                // commit writes synchronously, so the VIP flag is stored before the flag and timer
                // are updated.
                editor.commit();
                UserService.isInvalidate = true;
                end = false;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

            }

            @Override
            public void onError(@NotNull PurchasesError purchasesError, boolean userCancelled) {
                // A user cancel is silent and leaves the stored BUY_VIP value as it was.
                if (!userCancelled) {
                    // Handle error
                    Log.e("Purchases Sample", purchasesError.getMessage());
                    SharedPreferences prefs = getSharedPreferences("BUY_VIP", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putInt("BUY_VIP", 0);
                    editor.commit();
                    showError(purchasesError.getMessage());
                }
            }
        });
    }

    /**
     * Null offerings are ignored; the current offering's weekly, monthly and annual packages go to
     * the W, M and Y buttons.
     */
    private void showScreen(Offerings offerings) {
        if (offerings != null) {
            Offering current = offerings.getCurrent();
            if (current != null) {
                setupPackageButton(current.getWeekly(), subscribeW);
                setupPackageButton(current.getMonthly(), subscribeM);
                setupPackageButton(current.getAnnual(), subscribeY);
            } else {
                Log.e("Purchases Sample", "Error loading current offering");
            }
        }
    }

    /**
     * A missing package only logs, so that button gets no purchase listener from this offering.
     */
    private void setupPackageButton(com.revenuecat.purchases.Package aPackage, Button button) {

        if (aPackage!=null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    makePurchase(aPackage, button);
                }
            });
        } else {
            Log.e("Purchases Sample", "Error loading package");
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nulling the field makes Finalize skip the player later in onDestroy.
        background.stop ();
        background.release ();
        background = null;

    }
    @Override
    public void onDestroy() {
        // The BillingProcessor is released before Finalize and super.onDestroy run.
        if (bp != null) {
            bp.release();

        }

        Finalize();
        super.onDestroy();

    }


    /**
     * Shows a warning dialog with the message and a single OK button whose callback does nothing
     * beyond closing.
     */
    void    showError(String contents) {
        String cancel = getResources().getString(R.string.information);
        String confirm = getResources().getString(R.string.ok);
        String fail = getResources().getString(R.string.cancel);
        int  chkColor = getResources().getColor(R.color.colorOrange);
        int  msgColor = getResources().getColor(R.color.colorPrimaryDark);

        new MaterialDialog.Builder(SubscribeActivity.this)
                .title(getResources().getString(R.string.warning))
                .content(contents)
                .positiveText(confirm)
                .titleColor(Color.BLACK)
                .contentColor(msgColor)
                .backgroundColor(Color.WHITE)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .show();
    }


    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // On any product purchase, sets BUY_VIP to 1 and marks the total purchase and each filter
        // and mask pack as owned, then reloads owned purchases, sets the shared flag and stops the
        // timer.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("BUY_VIP", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("BUY_VIP", 1);
        editor.putBoolean("com.prinovex.total", true);
        editor.putBoolean("com.prinovex.vintagepack", true);
        editor.putBoolean("com.prinovex.hazefilterpack", true);
        editor.putBoolean("com.prinovex.modernfilterpack", true);
        editor.putBoolean("com.prinovex.studiofilterpack", true);
        editor.putBoolean("com.prinovex.weddingfilterpack", true);
        editor.putBoolean("com.prinovex.floralfilterpack", true);
        editor.putBoolean("com.prinovex.maskpack", true);

        editor.commit();

        bp.loadOwnedPurchasesFromGoogle();
        UserService.isInvalidate = true;
        end = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }



    @Override
    public void onBillingInitialized() {
        // Fills the plan buttons with store prices; a missing listing leaves that button's text
        // unchanged.
        com.anjlab.android.iab.v3.SkuDetails weekly=bp.getSubscriptionListingDetails("com.prinovex.beautycameravipw");

        if (weekly != null) {
            String buttonText = weekly.priceText + " / " + "Week";

            subscribeW.setText(buttonText);

        }

        com.anjlab.android.iab.v3.SkuDetails monthly=bp.getSubscriptionListingDetails("com.prinovex.beautycameravipm");
        // trialDays is shared by the monthly and yearly branches; monthly_price stays 0.0 when no
        // monthly listing is returned.
        String trialDays = "7 days";
        Double monthly_price = 0.0;


        if (monthly != null) {

            if (monthly.haveTrialPeriod) {
                String    trialPeriod = monthly.subscriptionFreeTrialPeriod;
                // A "P1W" trial shows as 7 days; any other trial period shows as 3 days.
                if (trialPeriod.equals("P1W")) {
                    trialDays = "7 days";

                } else
                    trialDays="3 days";
                String buttonText = monthly.priceText + " / " + "Month" + " ( " + trialDays + " For Free )";
                subscribeM.setText(buttonText);
                monthly_price = monthly.priceValue;

            } else {
                String buttonText = monthly.priceText + " / " + "Month";
                subscribeM.setText(buttonText);
                monthly_price = monthly.priceValue;
            }

        }

        com.anjlab.android.iab.v3.SkuDetails yearly_subscription=bp.getSubscriptionListingDetails("com.prinovex.beautycameravip12");

        // The saving is measured against twelve monthly payments and truncated: yearly 29.99 vs
        // monthly 4.99 gives 1 - 29.99/59.88 = 0.4992, so the label says 49%.
        if (yearly_subscription != null) {

            if (yearly_subscription.haveTrialPeriod) {
                String    trialPeriod = yearly_subscription.subscriptionFreeTrialPeriod;
                if (trialPeriod.equals("P1W")) {
                    trialDays = "7 days";

                } else
                    trialDays="3 days";

                // percent saved against twelve monthly payments
                Integer percent =(int)((1 - Double.valueOf(yearly_subscription.priceValue / (monthly_price * 12)).doubleValue()) * 100);

                // Two-line label: a free-trial line, then the yearly price with the saving
                // percent.
                String buttonText = "Try it free for " + trialDays + "!!!" + "\n" + yearly_subscription.priceText + " / " + "Year" + " ( " + percent.toString() + "% Save )";
                subscribeY.setText(buttonText);

            } else {
                Integer percent =(int)(((1 - Double.valueOf(yearly_subscription.priceValue / (monthly_price * 12)).doubleValue()) * 100));

                // With no trial, the saving leads and the yearly price goes on the second line.
                String buttonText = "Start by " + percent.toString() + "% Save" + "\n" + yearly_subscription.priceText + " / " + "Year";
                subscribeY.setText(buttonText);

            }

        }

    }


    void initSubs() {
    }

    /**
     * super is not called, so the back key does nothing and the back arrow (prevBt) is the way to
     * leave this screen.
     */
    @Override
    public void onBackPressed() {
    }



}
