/*
 * Stand-in for the Leadbolt ad SDK, which no package registry serves. Ads are not rebuilt here:
 * this shows no ad and only logs each call the app makes, under the tag "AdController".
 */
package com.Leadbolt;

import android.content.Context;
import android.util.Log;

public class AdController {

	private final String sectionId;

	public AdController(Context context, String sectionId) {
		this.sectionId = sectionId;
	}

	public void loadNotification() {
		Log.i("AdController", "loadNotification " + sectionId);
	}

	public void setAsynchTask(boolean asynch) {
	}

	public void loadAd() {
		Log.i("AdController", "loadAd " + sectionId);
	}
}
