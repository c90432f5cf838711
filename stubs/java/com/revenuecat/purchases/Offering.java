// Stand-in for RevenueCat (com.revenuecat.purchases), which this build can't get: a set of
// weekly, monthly and annual packages.
package com.revenuecat.purchases;

public class Offering {

    private final String identifier;
    private final Package weekly;
    private final Package monthly;
    private final Package annual;

    public Offering(String identifier, Package weekly, Package monthly, Package annual) {
        this.identifier = identifier;
        this.weekly = weekly;
        this.monthly = monthly;
        this.annual = annual;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Package getWeekly() {
        return weekly;
    }

    public Package getMonthly() {
        return monthly;
    }

    public Package getAnnual() {
        return annual;
    }
}
