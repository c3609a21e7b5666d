// Stand-in for the Play billing helper's inventory: not the real library; it is a snapshot of
// the purchases the stand-in IabHelper holds as owned.
package astrology.signsbystars.com.bill;

import java.util.HashMap;
import java.util.Map;

/** The products owned (bought and not yet consumed) when the inventory was queried. */
public class Inventory {
	private final Map<String, Purchase> mPurchases;

	Inventory(Map<String, Purchase> purchases) {
		mPurchases = new HashMap<String, Purchase>(purchases);
	}

	/** The purchase of this product, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
