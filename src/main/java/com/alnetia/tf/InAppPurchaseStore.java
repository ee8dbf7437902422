/*
 * Keeps in-app purchase bookkeeping in static state backed by the "iap_processed"
 * SharedPreferences file. Purchase outcomes pile up in mSkus as "id status," entries until
 * getAndMarkUnprocessedIAPs hands them over once and clears them. Processed order ids are kept as
 * bracketed entries in one string and checked by substring match. Product details are queued on
 * the main handler thread and drained one at a time by maybeGetOneIapDetail. Stored values are
 * read lazily, only when isOrderProcessed first runs.
 */
package com.alnetia.tf;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

public class InAppPurchaseStore {

	final static String PREFS_PROCESSED = "iap_processed";
	private static final String TAG = "tf.InAppPurchaseStore";
	static volatile boolean mLoaded = false;
	static volatile boolean mModified = false;
	static volatile String mProcessedOrders = "";
	static volatile String mSkus = "";
	public static void loadStore (Context context) {
		mProcessedOrders = context.getSharedPreferences(PREFS_PROCESSED, Context.MODE_PRIVATE).getString("processed_orders", "");
		mSkus = context.getSharedPreferences(PREFS_PROCESSED, Context.MODE_PRIVATE).getString("skus", "");
		mLoaded = true;
	}
    /**
     * Writes only the pending outcome list; processed orders are written separately by
     * markAsProcessed.
     */
    public static void saveStore (Context context) {
		SharedPreferences	sp = context.getSharedPreferences(PREFS_PROCESSED, Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString("skus", mSkus);	
		spe.commit();
	}
    
    public synchronized static void addIap (Context context, String productid) {
    	// Entries concatenate, e.g. addIap("gold") then failIap("gem") gives "gold buy,gem fail,".
    	mSkus += productid+" buy,";
    	mModified = true;
		Log.d(TAG, "addIap"+productid);
    }
    public synchronized static void failIap (Context context, String productid) {
    	mSkus += productid+" fail,";
    	mModified = true;
		Log.d(TAG, "failIap"+productid);
    }
    public synchronized static void cancelIap (Context context, String productid) {
    	mSkus += productid+" cancel,";
    	mModified = true;
		Log.d(TAG, "cancelIap"+productid);
    }
    
	private static ArrayList<IapDetails> details = new ArrayList<IapDetails>();
	private static ArrayList<String> skuHandled = new ArrayList<String>();
    public synchronized static void registerIap (final String iap, final String price, final String title, final String desc) {
		// The detail is queued only once the main handler runs this, not when registerIap returns.
		TfActivity.main_handler.post(new Runnable() {
			@Override
			public void run() {
				// A repeat is dropped only when its price is empty; a non-empty price is queued
				// again even for a known id.
				if (price.length() == 0 && skuHandled.indexOf(iap) != -1) { Log.d("tf","InAppPurchaseStore already have "+iap);}
				else {
					IapDetails d = new IapDetails();
					d.iap = iap;
					d.price = price;
					d.title = title;
					d.desc = desc;
					details.add(d);
					skuHandled.add(iap);
				}
			}
		});
    }


	private static final String[] EMPTY_ARRAY = new String[0];
	/**
	 * Returns entries in the order they were registered, as {iap, price, title, desc}, or the
	 * shared empty array when none is queued.
	 */
	public synchronized static String[] maybeGetOneIapDetail() {
		if (details.isEmpty())
			return EMPTY_ARRAY;
		else
		{
			IapDetails d = details.get(0);
			details.remove(0);
				return new String[] {d.iap, d.price, d.title, d.desc};
		}
	}

	public synchronized static String getAndMarkUnprocessedIAPs (Context context) {
		String	s = mSkus;
		// An empty list skips the save, so nothing is written.
		if (s.length() != 0) {
			mSkus = "";
			saveStore(context);
			mModified = false;
			Log.d(TAG, "getAndMarkUnprocessedIAPs");
		}
		return s;
	}
	
    public synchronized static boolean isOrderProcessed(Context context, String orderId) {
        if (!mLoaded) loadStore (context);
        // Brackets stop partial matches: "[12]" is not found in "[123]".
        String order = "[" + orderId + "]";
        return mProcessedOrders.contains(order);
    }

    public synchronized static void markAsProcessed(Context context, String orderId) {
        // A null id still clears the pending outcome list from storage below.
        if (orderId != null)
        {
        	String order = "[" + orderId + "]";
        	mProcessedOrders += order;
    		SharedPreferences sp = context.getSharedPreferences(PREFS_PROCESSED, Context.MODE_PRIVATE);
    		SharedPreferences.Editor spe = sp.edit();
    		spe.putString("processed_orders", mProcessedOrders);
    		spe.commit();
        }
		saveStore (context);
		mModified = false;
    }
}
