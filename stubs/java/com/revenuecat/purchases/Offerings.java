// Stand-in for RevenueCat (com.revenuecat.purchases), which this build can't get: the offerings
// answer, holding the current offering.
package com.revenuecat.purchases;

public class Offerings {

    private final Offering current;

    public Offerings(Offering current) {
        this.current = current;
    }

    public Offering getCurrent() {
        return current;
    }
}
