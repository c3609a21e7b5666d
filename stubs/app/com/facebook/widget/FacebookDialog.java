// Stand-in for the Facebook SDK share dialog: not the real library; building a dialog keeps
// nothing and present() shows nothing, it only hands back a PendingCall.
package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;

public class FacebookDialog {

	/** A presented dialog whose result has not come back yet. */
	public static class PendingCall {
	}

	/** Told how a presented dialog ended; the stand-in never calls it. */
	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	/** Collects what to share; the stand-in ignores it. */
	public static class ShareDialogBuilder {

		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setLink(String link) {
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}

	private FacebookDialog() {
	}

	public PendingCall present() {
		return new PendingCall();
	}
}
