// Stand-in for RevenueCat (com.revenuecat.purchases), which this build can't get: a product on
// offer, known by its identifier.
package com.revenuecat.purchases;

public class Package {

    private final String identifier;

    public Package(String identifier) {
        this.identifier = identifier;
    }
}
