// Stand-in for RevenueCat (com.revenuecat.purchases), which this build can't get: an error with a
// message.
package com.revenuecat.purchases;

public class PurchasesError {

    private final String message;

    public PurchasesError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PurchasesError(" + message + ")";
    }
}
