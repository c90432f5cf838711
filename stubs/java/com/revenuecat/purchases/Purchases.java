// Stand-in for RevenueCat (com.revenuecat.purchases), which this build can't get: offers fixed
// weekly/monthly/annual packages and answers every purchase with an error, so the user stays
// unpaid. Answers come on the main looper.
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;

public class Purchases {

    public static final String PURCHASE_UNAVAILABLE_MESSAGE =
            "Purchases can't be made in this build: there is no billing service.";

    private static Purchases sharedInstance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** There are no logs to enable. */
    public static void setDebugLogsEnabled(boolean enabled) {
    }

    public static synchronized Purchases configure(Context context, String apiKey) {
        sharedInstance = new Purchases();
        return sharedInstance;
    }

    public static synchronized Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("Purchases.configure must be called first");
        }
        return sharedInstance;
    }

    public void getOfferings(final ReceiveOfferingsListener listener) {
        final Offerings offerings = new Offerings(new Offering(
                new Package("$rc_weekly"), new Package("$rc_monthly"), new Package("$rc_annual")));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceived(offerings);
            }
        });
    }

    public void purchasePackage(Activity activity, Package packageToPurchase, final MakePurchaseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new PurchasesError(PURCHASE_UNAVAILABLE_MESSAGE), false);
            }
        });
    }
}
