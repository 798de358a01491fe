/*
 * Stand-in for nend's banner view. The ad service is not rebuilt here: the view keeps its spot id
 * and API key, and loadAd only marks that a load was asked for.
 */
package net.nend.android;

import android.content.Context;
import android.view.View;

public class NendAdView extends View {
	private final int spotId;
	private final String apiKey;
	private boolean loadRequested = false;

	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		this.spotId = spotId;
		this.apiKey = apiKey;
	}

	public void loadAd() {
		loadRequested = true;
	}

	public int getSpotId() {
		return spotId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public boolean isLoadRequested() {
		return loadRequested;
	}
}
