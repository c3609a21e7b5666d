// Stand-in for the Play billing helper: not the real library; it talks to no store. Setup,
// inventory queries and consumption always succeed, and a purchase asks IabHelper.store, which
// by default answers unpaid, so nothing is ever bought. Listeners are called on the main thread.
package astrology.signsbystars.com.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

	public static final int RESULT_OK = 0;
	public static final int RESULT_UNPAID = 1;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	/** Decides whether a purchase is paid. */
	public interface Store {
		/** Returns the purchase when it is paid, or null when it is not. */
		Purchase buy(String sku, String developerPayload);
	}

	/** The store that never takes a payment: every purchase comes back unpaid. */
	public static final Store UNPAID_STORE = new Store() {
		@Override
		public Purchase buy(String sku, String developerPayload) {
			return null;
		}
	};

	/** The store asked by launchPurchaseFlow. Only tests may replace it. */
	public static Store store = UNPAID_STORE;

	/** Bought and not yet consumed, by product id. Static, so it outlives the activity. */
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Thrown when an operation starts while another one has not reported yet. */
	public static class IabAsyncInProgressException extends Exception {
		private static final long serialVersionUID = 1L;

		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDisposed;
	private String mAsyncOperation;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		deliver(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		startAsync("queryInventory");
		deliver(new Runnable() {
			@Override
			public void run() {
				endAsync();
				Inventory inventory;
				synchronized (sOwned) {
					inventory = new Inventory(sOwned);
				}
				if (listener != null) listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, final String extraData) throws IabAsyncInProgressException {
		startAsync("launchPurchaseFlow");
		deliver(new Runnable() {
			@Override
			public void run() {
				endAsync();
				IabResult result;
				Purchase purchase = null;
				synchronized (sOwned) {
					if (sOwned.containsKey(sku)) {
						result = new IabResult(RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
					} else {
						Store current = store;
						purchase = current == null ? null : current.buy(sku, extraData);
						if (purchase == null) {
							result = new IabResult(RESULT_UNPAID, "Purchase not paid: " + sku);
						} else {
							sOwned.put(purchase.getSku(), purchase);
							result = new IabResult(RESULT_OK, "Purchase successful.");
						}
					}
				}
				if (listener != null) listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	/** The stand-in starts no activity, so no result is ever its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		startAsync("consume");
		deliver(new Runnable() {
			@Override
			public void run() {
				endAsync();
				IabResult result;
				synchronized (sOwned) {
					if (purchase != null && sOwned.remove(purchase.getSku()) != null) {
						result = new IabResult(RESULT_OK, "Successful consume of sku " + purchase.getSku());
					} else {
						result = new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned.");
					}
				}
				if (listener != null) listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** Stops the helper: results not yet delivered are dropped. */
	public void dispose() throws IabAsyncInProgressException {
		mDisposed = true;
		mAsyncOperation = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	private void startAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start " + operation + " because " + mAsyncOperation + " is in progress.");
		}
		mAsyncOperation = operation;
	}

	private void endAsync() {
		mAsyncOperation = null;
	}

	private void deliver(final Runnable task) {
		if (mDisposed) return;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDisposed) task.run();
			}
		});
	}
}
