// Stand-in for RevenueCat (com.revenuecat.purchases), which this build can't get: answer to
// Purchases.getOfferings.
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchasesError;

public interface ReceiveOfferingsListener {

    void onReceived(Offerings offerings);

    void onError(PurchasesError error);
}
