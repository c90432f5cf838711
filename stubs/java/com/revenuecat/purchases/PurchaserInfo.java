// Stand-in for RevenueCat (com.revenuecat.purchases), which this build can't get: the buyer's
// entitlements; empty, since nothing is ever bought here.
package com.revenuecat.purchases;

public class PurchaserInfo {
}
