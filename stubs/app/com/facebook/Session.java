// Stand-in for the Facebook SDK session: not the real library; it exists only so that
// UiLifecycleHelper can name its callback type. No session is ever opened.
package com.facebook;

public class Session {

	/** Told when a session changes state; the stand-in never calls it. */
	public interface StatusCallback {
		void call(Session session);
	}

	private Session() {
	}
}
