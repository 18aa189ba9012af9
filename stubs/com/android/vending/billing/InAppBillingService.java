/*
 * Stand-in for Google Play in-app billing. It answers unpaid: setup succeeds, no price is known,
 * a purchase fails and nothing is owned. Only test code in this package can set it to paid.
 */
package com.android.vending.billing;

import android.app.Activity;

/**
 * Answers billing requests at once. In the paid state the price is reported, a purchase succeeds
 * and the bought item is then owned.
 */
public class InAppBillingService {

	/**
	 * Price reported in the paid state, null while unpaid. Package-private so that only code in
	 * this package (the tests' helper) sets it.
	 */
	static String paidPrice = null;

	/**
	 * Product id of an item bought in the paid state, null while nothing is owned.
	 */
	static String ownedProductId = null;

	public boolean isBillingSupported() {
		return true;
	}

	/**
	 * Returns the product's price, or null when there is none to report.
	 */
	public String getPrice(String productId) {
		return paidPrice;
	}

	/**
	 * Returns true when the purchase went through; the item is then owned.
	 */
	public boolean purchase(Activity activity, String productId) {
		if (paidPrice == null) {
			return false;
		}
		ownedProductId = productId;
		return true;
	}

	public boolean isOwned(String productId) {
		return paidPrice != null && productId.equals(ownedProductId);
	}
}
