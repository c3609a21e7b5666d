// Stand-in for the Google Mobile Ads banner: not the real library; a plain View that loads no
// ad, draws nothing and takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
		setWillNotDraw(true);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/** Loads nothing: there is no ad to show. */
	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no ad loaded the banner has no size.
		setMeasuredDimension(0, 0);
	}
}
