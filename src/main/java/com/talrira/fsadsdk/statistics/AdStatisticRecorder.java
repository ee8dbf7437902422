package com.talrira.fsadsdk.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import org.json.JSONObject;

/**
 * The AdStatisticRecorder is a singleton responsible for collecting ad information
 * from the advertising framework. It counts ad impressions and ad clicks per
 * network and keeps them in shared preferences.
 *
 */
public class AdStatisticRecorder {
	/**
	 * Set by init. If a method runs before init, the context is null and the call fails inside its
	 * try block, where the error is only logged.
	 */
	protected static Context applicationContext;
	
	private static final String AD_STATS = "AD_STATS";
	private static final String IMPRESSIONS = "impressions";
 	private static final String CLICKS = "clicks";

	/**
	 * Eager singleton. The configuration fields are static and shared, set by init.
	 */
	private static final AdStatisticRecorder recorderInstance = new AdStatisticRecorder();
	private static String packageName = "";
	private static String baseUrl = null;
	private static String networkCountry = null;
	private static String simCountry = null;
	private static String locale = null;
	private static String platform = null;
	
	/**
	 * Map from network name to count. They start empty and are written to preferences as JSON
	 * strings, but this class never reads them back.
	 */
	private JSONObject impressionCounters = new JSONObject();
	private JSONObject clickCounters = new JSONObject();

	/**
	 * Seconds since the epoch of the last recorded click or impression. 0 means nothing has been
	 * recorded since the last clear.
	 */
	private long timestamp = 0;
	
	/**
	 * Init the AdStatisticRecorder, sets all necessary variables for 
	 * operation. This includes the stats address and device locale information.
	 * @param adManager The ad manager supplying context and device information
	 * @param packageName The package name of the Android activity this APP is bundled with
	 */
	public static void init(AdManager adManager, String packageName) {
		applicationContext = adManager.getActivity();
		// The base address must end with a slash, because "api/stats" is appended directly.
		baseUrl = adManager.getBaseAddress() + "api/stats";
		AdStatisticRecorder.packageName = packageName;
		networkCountry = adManager.getNetworkMcc();
		simCountry = adManager.getSimMcc();
		locale = adManager.getLocale();
		platform = adManager.getPlatformName();
		AdUtils.log("Started AdStatisticsRecorder with locales; network: " + networkCountry + " sim: " + simCountry + " locale: " + locale);
	}
	
	/**
	 * Singleton method for instance retrieval.
	 * @return an AdStatisticsRecorder instance
	 */
	public static AdStatisticRecorder instance() {
		return recorderInstance;
	}

	/**
	 * Clears all local data in counters
	 * @return true on success, false otherwise
	 */
	public boolean clearCounters() {
		boolean cleared = false;
		AdUtils.log("Clearing ad statistic counters");
		// The in-memory counters are reset even if the preference commit below fails.
		impressionCounters = new JSONObject();
		clickCounters = new JSONObject();
		timestamp = 0;
		try {
			SharedPreferences settings = applicationContext.getSharedPreferences(AD_STATS, Context.MODE_PRIVATE);
			// commit writes synchronously and returns whether it succeeded, which becomes the
			// result.
			cleared = settings.edit().clear().commit();
		} catch (Exception e) {
			AdUtils.log("Could not clear ad statistic settings: " + e.getMessage());
		}
		return cleared;
	}

	/**
	 * Records a new click for the specified networkName, example: Mob4Ads
	 * @param networkName
	 */
	public void recordClick(String networkName) {
		try {
			SharedPreferences settings = applicationContext.getSharedPreferences(AD_STATS, Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    // The first click for a network stores 1, and later ones add 1 to the previous count,
		    // e.g. 4 becomes 5. The whole map is stored again, e.g. {"mobfox":5}.
		    int count = 1;
			if (clickCounters.has(networkName)) {
				count = clickCounters.getInt(networkName) + 1;
			}
			clickCounters.put(networkName, count);
		    editor.putString(CLICKS, clickCounters.toString());
		    editor.commit();
		    // Updated only after the commit. When an exception occurs, the timestamp stays as it
		    // was.
		    timestamp = System.currentTimeMillis() / 1000;
		    AdUtils.log("Recording click for network: " + networkName + " with count: " + count);
		} catch (Exception e) {
			AdUtils.log("Could not record click for network: " + networkName + ", error: " + e.getMessage());
		}
	}
	
	/**
	 * Logs a new impression for the specified networkName, example: Mob4Ads
	 * @param networkName
	 */
	public void recordImpression(String networkName) {
		try {
			SharedPreferences settings = applicationContext.getSharedPreferences(AD_STATS, Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    // Same counting rule as recordClick, kept under the IMPRESSIONS key.
		    int count = 1;
			if (impressionCounters.has(networkName)) {
				count = impressionCounters.getInt(networkName) + 1;
			}
			impressionCounters.put(networkName, count);
		    editor.putString(IMPRESSIONS, impressionCounters.toString());
		    editor.commit();
		    timestamp = System.currentTimeMillis() / 1000;
		    AdUtils.log("Recording impression for network: " + networkName + " with count: " + count);
		} catch (Exception e) {
			AdUtils.log("Could not record impression for network: " + networkName + ", error: " + e.getMessage());
		}
	}
	
	/**
	 * Sending statistics is disabled; nothing is sent.
	 */
	public void sendStatistics() {
	}

	/**
	 * An async task for sending statistics; it currently does nothing.
	 *
	 */
	private class AdStatisticSender extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			return null;
		}
	}
}
