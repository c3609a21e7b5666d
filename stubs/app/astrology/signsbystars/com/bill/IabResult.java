// Stand-in for the Play billing helper's result: not the real library; it only carries a
// response code and a message for the stand-in IabHelper.
package astrology.signsbystars.com.bill;

/** Outcome of a billing operation. Response 0 means success; anything else is a failure. */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
