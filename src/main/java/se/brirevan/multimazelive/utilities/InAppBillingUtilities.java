package se.brirevan.multimazelive.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

/**
 * Talks to the billing service for the premium item. Every result reaches the handler later on
 * the main thread, never inside the call that asked for it. Premium is recorded in Configuration
 * when the service reports the item bought or owned.
 */
public class InAppBillingUtilities {
	private static final String TAG = "MultiMaze";
	private static final String CLASSNAME = "InAppBillingUtilities::";
	private static final String PREMIUM_PRODUCT_ID = "premium";

	private Configuration configuration;
	private Activity activity;
	private InAppBillingResultHandler resultHandler;
	private InAppBillingService billingService;
	private Handler mainHandler;
	private boolean setupDone = false;
	private boolean disposed = false;

	/**
	 * Starts the billing setup. The result arrives through handleSetupResult.
	 */
	public InAppBillingUtilities(Context context, Activity activity, InAppBillingResultHandler resultHandler) {
		this.configuration = Configuration.getInstance(context);
		this.activity = activity;
		this.resultHandler = resultHandler;
		this.billingService = new InAppBillingService();
		this.mainHandler = new Handler(Looper.getMainLooper());

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (disposed) {
					return;
				}
				setupDone = billingService.isBillingSupported();
				Log.d(TAG, CLASSNAME + "setup, billing supported: " + setupDone);

				if (setupDone && billingService.isOwned(PREMIUM_PRODUCT_ID)) {
					Log.d(TAG, CLASSNAME + "setup, premium owned");
					configuration.setPremiumUser();
				}
				resultHandler.handleSetupResult(setupDone);
			}
		});
	}

	/**
	 * Reports the premium price through handlePremiumPrice, or handleFailedQuery.
	 */
	public void getPremiumPrice() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (disposed) {
					return;
				}
				String price = setupDone ? billingService.getPrice(PREMIUM_PRODUCT_ID) : null;
				Log.d(TAG, CLASSNAME + "getPremiumPrice, price: " + price);

				if (price != null) {
					resultHandler.handlePremiumPrice(price);
				} else {
					resultHandler.handleFailedQuery();
				}
			}
		});
	}

	/**
	 * Buys premium. On success premium is recorded before handleSuccessfulPurchase is called,
	 * otherwise handleFailedPurchase is called.
	 */
	public void buyPremium() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (disposed) {
					return;
				}
				boolean bought = setupDone && billingService.purchase(activity, PREMIUM_PRODUCT_ID);
				Log.d(TAG, CLASSNAME + "buyPremium, bought: " + bought);

				if (bought) {
					configuration.setPremiumUser();
					resultHandler.handleSuccessfulPurchase();
				} else {
					resultHandler.handleFailedPurchase();
				}
			}
		});
	}

	/**
	 * Drops the results not yet delivered; nothing is reported after this.
	 */
	public void shutdown() {
		disposed = true;
		mainHandler.removeCallbacksAndMessages(null);
		activity = null;
		Log.d(TAG, CLASSNAME + "shutdown, done");
	}

	/**
	 * Receives the billing results, always on the main thread.
	 */
	public interface InAppBillingResultHandler {

		public void handleSetupResult(boolean result);

		public void handlePremiumPrice(String price);

		public void handleFailedQuery();

		public void handleSuccessfulPurchase();

		public void handleFailedPurchase();
	}
}
