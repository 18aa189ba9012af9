package com.android.vending.billing;

/**
 * Lets tests set the billing stand-in to paid and back to unpaid.
 */
public final class BillingTestAccess {

    private BillingTestAccess() {
    }

    /**
     * Paid: the price is reported and a purchase succeeds.
     */
    public static void setPaid(String price) {
        InAppBillingService.paidPrice = price;
    }

    /**
     * Unpaid, with nothing owned.
     */
    public static void reset() {
        InAppBillingService.paidPrice = null;
        InAppBillingService.ownedProductId = null;
    }
}
