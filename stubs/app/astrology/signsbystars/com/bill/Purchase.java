// Stand-in for the Play billing helper's purchase record: not the real library; it only holds
// the product id.
package astrology.signsbystars.com.bill;

/** One bought product. */
public class Purchase {
	private final String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
