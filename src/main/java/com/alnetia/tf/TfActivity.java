/*
 * Hosts a native game view in a full-screen RelativeLayout and relays each Activity lifecycle
 * callback to the JNILib bridge and to a fixed list of TfComponent plugins, each given a TfInfo
 * built from the static main_activity and layout_. onCreate must run first: it sets those statics,
 * creates the JNIView, fills levelMap and installs the component list. While the activity is
 * started, a self-reposting handler reads this process's "tf" log lines every 500 ms. Each level
 * result found is mapped to its level number, sent to Google Analytics through EasyTracker, and
 * triggers a new interstitial ad, with the showads flag allowing one shown ad per result. Back,
 * menu and search releases become negative key codes for the engine.
 */
package com.alnetia.tf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TfActivity extends Activity  {

    public static final int ANDROID_BUILD_GINGERBREAD = Build.VERSION_CODES.GINGERBREAD;

    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    public static final int SCREEN_ORIENTATION_SENSOR_PORTRAIT  = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    
    private static ArrayList<TfComponent> mComponents =
        new ArrayList<TfComponent>();
    
    private static String TAG = "tf";
    
    /**
     * Created when the class initializes, so it binds to the looper of the thread that first
     * touches TfActivity; onCreate hands the same instance to JNILib and WebNode.
     */
    public static Handler main_handler = new Handler();
    
	/**
	 * Static and set in onCreate to the newest instance; the lifecycle methods compare against
	 * main_activity so an older instance's late callbacks skip JNILib and the shared components.
	 */
	public static JNIView mView = null;
	public static TfActivity main_activity = null;
	private static RelativeLayout layout_ = null;
	/* if this is the fist time onResumed() is called...don't call JNILib.onResume() */
	static boolean has_initialized_completely = false;  

	/**
	 * Consulted in list order by onKeyDown on each first back press; the first handler returning
	 * true wins and the rest are not asked.
	 */
	public ArrayList<TfBackButtonHandler> back_button_handlers_ = new ArrayList<TfBackButtonHandler>();

	/**
	 * Not the framework callback: it takes the package name whose ApplicationInfo is given to
	 * JNIView, and calls super.onCreate itself.
	 */
	protected void onCreate(Bundle icicle, String package_name) {
 
	    // Both operands are the same literal, so on Gingerbread and later the requested
	    // orientation is always sensor landscape.
	    if ("sensorlandscape".equals("sensorlandscape") && Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD)
            setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        if ("sensorlandscape".equals("sensorportrait") && Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD)
            setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_PORTRAIT);
 
		// Set before super.onCreate and before any component runs, because createInfo and every
		// main_activity check read this static.
		main_activity = this;
	    fixBadGooglePlayServicesAdWorkerThread();
	    
		Log.w("tf", "onCreate " + this);

		super.onCreate(icicle);
		JNILib.app = getApplication();
		JNILib.context = getApplicationContext();
        JNILib.setPackageName(getPackageName());
        ApplicationInfo ai = null;
        PackageManager pm = getApplication().getPackageManager();
        try
        {
            // A missing package is fatal: the RuntimeException below stops onCreate before any
            // view, level data or component is set up.
            ai = pm.getApplicationInfo(package_name, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }

		// The view is built from the application context and the looked-up ApplicationInfo, and
		// keeps the screen on while shown.
		mView = new JNIView(getApplication(), ai);
		mView.setKeepScreenOn(true);
		

		RelativeLayout layout = new RelativeLayout(getApplication()); 
		// With clipping off, children added later by JNILib or WebNode may draw outside their own
		// bounds and the padding.
		layout.setClipChildren(false);
		layout.setClipToPadding(false);  
		layout_ = layout;
 
		layout.addView(mView);

		// Build the layout
		setContentView(layout);

        // Fills levelMap here, before onStart begins polling, because readlog needs it to turn a
        // logged id into a level number.
        loadLevel();
		
		// The engine bridge and WebNode get the same layout and handler, so views they add sit in
		// the same container as mView.
		JNILib.root = layout;
		JNILib.main_handler = main_handler; 
		WebNode.activity = this;
		WebNode.main_handler = main_handler;
		WebNode.view_group = layout;

		// mComponents is static: a new activity replaces the previous one's components. Every
		// lifecycle callback reaches the components in this order.
		mComponents.clear();
		mComponents.add(new TfAskRating());
		mComponents.add(new TfAddShortcut());
		mComponents.add(new TfBaseComponent());
		mComponents.add(new TfChartboost());
		mComponents.add(new IapManager());
		mComponents.add(new TfGCMUtilities());
		mComponents.add(new TfHeyzapAds());
		mComponents.add(new TfNotificationCreator());
		mComponents.add(new TfGooglePlayServiceAPI());
		mComponents.add(new TfTalriraAds());
		mComponents.add(new TfApplifierImpact());
 
		// A single TfInfo is built once and shared by all components for this callback.
		TfInfo info = TfActivity.createInfo();
		for (TfComponent c : mComponents)
		    c.comOnCreate(info);
	
	}

	/**
	 * Builds a fresh TfInfo from the statics at call time, so it reflects whichever activity last
	 * ran onCreate, not necessarily the caller.
	 */
	static TfInfo createInfo()
	    {
		TfInfo ti_ = new TfInfo ();  
		ti_.activity_ = TfActivity.main_activity;
		ti_.layout_ = TfActivity.layout_;
		return ti_;
	    }
	
	/**
	 * Stays null until trackHomeScreen or sendLevelEvent runs; sendEvent dereferences it directly.
	 */
	private EasyTracker easyTracker = null;
	 public void trackHomeScreen()
	  {
		 // easyTracker must be set before sendEvent, which calls send on it.
		 easyTracker  = EasyTracker.getInstance(this);
		 easyTracker.set("&cd", "HomeScreen");
		 // The screen name set just above is on the tracker when this fixed home event is sent.
		 sendEvent("HomeApp", "Home-Map","Map");
	  }

	 /**
	  * Precondition: easyTracker must be non-null, or the send throws a NullPointerException. The
	  * event value is always null.
	  */
	 public void sendEvent(String category, String action, String label)
	  {
		 easyTracker.send(MapBuilder.createEvent(category,     // Event category (required)
				  							   action,  // Event action (required)
                					           label,   // Event label
                			                   null)            // Event value
                			.build()
                					 );
	  }
	/**
	 * Only the first argument is used: readlog passes, for example, "Pass: 3" and it becomes
	 * category, action and label alike.
	 */
	public void sendLevelEvent(String event,String unusedAction,String unusedLabel)
	{
		easyTracker = EasyTracker.getInstance(this);
		sendEvent(event,event,event);
	}
	
	/* Swallows exceptions thrown on the ad worker thread instead of crashing the app. */
	private void fixBadGooglePlayServicesAdWorkerThread() {
	    // Captured once, when the wrapper is installed; every exception from a thread not named as
	    // below is forwarded to it.
	    final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
	        @Override
	        public void uncaughtException(Thread thread, Throwable ex) {
	            // A thread whose name begins with "AdWorker" has its exception only logged, so it
	            // does not reach the previous handler.
	            if (thread.getName().startsWith("AdWorker")) {
	                Log.w("ADMOB", "AdWorker thread thrown an exception.", ex);
	            } else {
	                if (defaultHandler == null) {
	                    // With no earlier handler, the exception is rethrown wrapped in a
	                    // RuntimeException from inside the handler itself.
	                    throw new RuntimeException("No default uncaught exception handler.", ex);
	                }
	                defaultHandler.uncaughtException(thread, ex);
	            }
	        }
	    });
	}

	/* Polls the log for level results every 500 ms, from onStart until onStop. */
	private final Handler poll_handler = new Handler();
	public void startLogPolling() {
		  // Bound to the main looper. The runnable reposts itself every 500 ms, so polling
		  // continues until onStop removes the callback.
		  poll_handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	readlog();
		      // Reposting after readlog returns means each read starts 500 ms after the previous
		      // one ended, not at a fixed rate.
		      poll_handler.postDelayed(this, 500);
		    }
		  }, 500);
		}

	/**
	 * Replaced by a new instance on each loadInterstitial call; the listener reads whichever
	 * instance is current.
	 */
	InterstitialAd mInterstitialAd;
	/**
	 * True once an ad has been shown for the current result; readlog and onStop set it back to
	 * false.
	 */
	boolean showads;

	public void loadInterstitial(){
	    // A new ad object each call, so a result found mid-load abandons the previous request's
	    // listener target.
	    mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    
	    mInterstitialAd.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	           // Shows at most one ad per reset of showads: after it closes, onAdClosed loads
	           // another, which is not shown while showads stays true.
	           if(mInterstitialAd.isLoaded() && !showads )
	           {
	        	mInterstitialAd.show();
	        	showads = true;
	           }
	        }

	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	        }

	    	@Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            	// Keeps an ad loading after each close, although it is displayed only once readlog
            	// or onStop clears showads.
            	requestNewInterstitial();
            }
	    });
	    requestNewInterstitial();
	}
	
	/* Maps level identifiers to their 1-based level numbers. */
	public static Map levelMap = new HashMap();
	public void loadLevel() {

		String leveldata = "6b46d9ba40cee99364984ede4330a740,b6a470874f2f3428f71dcaa0562cfa5a,3299fd4bb8d5233bfb54291699563bd7,ec44e77a72fb48ca15f78b4f8af5d4cb,b75f3cb2531def86f6f20d0ccc778183,ccf37f21f99d99806e327c1ace317c03,0f77d20ff911f6f05ab2ca5a6e696646,32f817ab9dbc66cae2382e752c1acad0,8b8bce17e32d8170243ce8fe77c81039,25a70329eed0235c86a76567691f7e99,b385fe98978dea351da4212897574ccf,c45dcf4395cecfc2e33c97d746f1b4b8,d4165efc2f03dad567044ce627c9e26b,51a0240d69241877c76fc1aae0fdf9d4,d39d10f20e19d5a6d8139c094795144e,cdbe062f7a1c3f5e5b4b2d00391c3a80,10f95cec7b021322ea244e2bf347a8cb,d2a362f23b81ea41423e0faa088facd7,8297c28c610d1fa21223903f37978401,a724fd82e55afa0f9d5b737ef9d9aa85,"
				+ "026f699ea66aa086563b86825e3d84f8,174ea04293524c54039cb59966102c23,2febbec61656c266ef831a0ede886968,4633b1e4cad23ebd8880e357152d11d5,f3dc70fc9d49869dd49f1e1dfaeaea8e,360e24a1ceaa5b0519a9885049cc08e3,31efaa5822e2c98eeec065b61bd3cd8f,498305085ba665208d3bb34809416b1a,20a65adbead9848aa48e043f3aa3a56c,af6597aa207514cd201337c8d713007b,10f921b22c83c06305e2fad432f47048,e589a77df45ba75322a61d315245dd1b,9e9f6475555d3cfd7eb4d7df95e825ec,0393891d645176e8bf788bfecfe93fc3,52f7c08626a172f35ac8c68ec585a420,2f88c5b67259a0fdaebc90b77c69cbbf,ec7bfceef9a706ad0f985e690b2cc35a,1d0cae4662fbf921464eaed52777804a,c32feaa248c7c88fbe18d9b6c4731d5d,dbd38bc3f8d2935ba901accbe91e5dc3,b6892165ebd47b0eca62f9fbff08cb37,730c58abde40844e22df097ecf2b0928,22673ba0d4d0492ea6a404ff1b1959a7,7549e5017189035dcff04c5e4b126c3d,5bd15e80f47439537d0d210b1c7baeef,spikysteps,355f5d1e487e2243b50da4c3a1ba5328,09a29fb0b0bc808caf7095a68853e50f,8d49b813635b6006dabae5b9f0c19481,4635255d3e3f865e64b2037cb7d39ccd,dc23670db558bcbbc83b4e1103739856,ad4b0be56456b216cfb78a84b18329fc,76e5b490b43cafb573ff7a0fd28cef05,295aac2f454a3c4fd67c4f5fcdee3a65,a1331e84a2458b87af2aefc6ca5cfba9,cdb42576af126b185f8164bb0a6a328f,5beee9b7257818a8d3328caf3ffd3e78,429b83a960479971ad5585fff21711b5,6d10112de73d445807d7693ecf169daf,0b7a4db8541c5b9a01ff0e1263318759,980f085a0426f4a6bf6174a353575f6e,215ae7ef17516c70f0ec400b8f745d67,3a727c71f8f3c3d350d72ff6db866ae9,d8e22f65559fb4e156509b3e28d864e4,6fbd402dfe1ef7457d0ab228a8c8c943,5326d32bfa32daa8a6e03e669035e633,03f5cd256be70faed0ed46934345be1b,0c02900ae01258f52a7421de997dcfdc,a5a0f5659057f8b7542d3205d4d7a734,f4effcf0e49d9b70091d7a6f83e5fa3e,edddeb278b2fc28df086f09d587976a5,15330043b720da801b2dd5c6c3af2a63,21348c0bbcd49d41331c07480bea0123,bd85638a46922d771eb6cd1ce845f31a,1d40aa3416123bb4f8a16c36060c24b4,a5658844fa42f785ebc9f1e9cad281a2,1eddf42c06ce795f1ee8535ccc78964a,997446bb9bee6e4c3fcfd40771dc0439,bbc393e6e578b80e22591a19ca1a38de,0bea5ccd43e66eeb5bc366a4fd07b01b,09ffaed1a81b2319cf388d6f852f54c5,bff3495fbb58e8f327c4f777c2b8e4da,164283e5e8427b03824c6270216d0221,6207b6c2cb6ce5d4d96b22f4cb3d616d,21d463e73ad6d12e343ba7a8a2e761f8,6d72a3758a56fd532e7800b5beccfbe5,9b8290a3d609964c75b61549e7ac1d3a,739e819d88adcdb35b310efcae8830ea,3f215481bb47ad5eac0ede3bf33b0c43,c2c759d627c733ce9d4d7241e5e107cc,bd53795af774b3baa9ccd33b444feef9,2131ae2410e45a9479d4695b5ddc826b,9d3efc9b3790930c8f6c76bdae60a3b3,b35d6eef0ed9932448e0898a94a4c197,d19fa867c1aab19e8f6aa84b5316f78c,a405572e252f11674c94dda451c27271,d82101a27d991514439a6a0414979e96,fd2099311a37ba766384553a28b0df5c,27b15b7221d907df89788650bca07dfa,211bc5c81ec0d3cc6d242229481c8daa,638a5acce44f91a0501019f69962683c,e114b0690666d43072cc7c2bc8d55063,da25b6820f59499ad44bd4a8dd71ea9b,1f291386ccf56d9b86f2fcf6de17953a,2fbd90736800b1a6b85aeecb3a6d7e59,55eb1fd4f3725820c0a980d817060105,0281f6a844ff3a00fea59454cc4da77a,4b1d0e97cde044fa8c20c5a24b9d2b67,6575e44d80a887ddd05ef024e04001e6,5aeec12b7aa3558753d84e2918852f18,6519183bc914067debb05d8d2bc33639,2cc688f9dff4cd08d556271fb45ed020,c994ea64ab6bcd2a02f92b515f917093,87ceb79125f4ff7f99aeafe3053a9cc1,ff0802df7cfeb875614445a7f33b4643,b6785e44c0c3534a78f1fe42988ebe26,7a75ea042df521693646f7266cfca202,"
				+ "7b17f35e870f035494cca289e3ce595c,43a9220211565ea1a443e26a1b3677db,4c95eb631b2cdc01fe35840bb8283df8,b561170e3f388a8da4c7384e64d310ed,d7985fc38233f1cc0d8d9fac6905fa0c,419683e253e954082ad1026b3383e382,630396145c6682d97cf508af0847d113,694c83267070d9638137835c141d57bb,49d04d4600cada1a12e3717dd53ca23e,4af79f7acdfeec4b7eec84b3af73aa3e,6e41c274b92612c0c1140494e23fc8d3,dac94cc486323cd581362cdc896b8055,15f59473700c2c255394d799cdbddb3f,7f9d28ce43444e8f77deccb125155a0c,79a82a19c1f5cb7cbfd508c4f99fcbd3,4033338aa5944ceb306d36e3b41381dc,08a159a95aed1db4974ec100455e69d6,bf4f4c1df84b0587fe2cc044d24355a1,f7ec18b4232409f5f08e88a139e0b4ca,5e133853bc239b6d5432dbf15fa93048,b9743c9613a28a0a01b1683916079725,6aff040383560080e574b2db4b5991e0,3d41e9242600deb4f451fbb1ca7135f6,5c5141e7fcf56dd6b0bd7b01affe1e67,400fb28dd5d6de062b64f569876bff93,d1e6c4240288c8e3bd72e50dfa7cd01a,51a8ac8ba0fa9a9395038ce8b443b620,adad7384fe4400b20d7773d0fcccdcb7,8c2d9fbe1b2798db472ede89a870afb3,2e9ef130e7a61e3481be0f804e0a7439,2ae1efa4f17d5479adb9b8a0207947a6,a31426a93afbdab2c4da8c3c894a7d31,c52be8f2cd0ee0d786509f30560cf5eb,b0676ed4cae78dae388f0793b46bad36,e7efb1231271ff87c3de2325849e4e02,d889a254b8cec9e5eec119c1c197229f,853e9f65d2fb8d94fadbb9c41e7ad1b6,5257bdf26af274dd328d5ff6b60b2977,795957d3cfa9437984f8b14ae5e39400,"
				+ "1e9e90477e224be58115d81a687453f6";
		// Splitting on commas keeps the ids in order; entry i maps to i + 1, so the first id maps
		// to 1 and the second to 2. A repeated id keeps the number of its last position.
		String leveldataarray[] = leveldata.split(",");
		for (int i = 0; i < leveldataarray.length; i++) {
			levelMap.put(leveldataarray[i], i + 1);
		}
	}

	/* Scans this process's log for level results, reports them and shows an interstitial. */
	public void readlog() {

		// Lines are kept only if they contain this pid as text; a line that holds those digits
		// anywhere, such as in its message, also passes.
		int pid = android.os.Process.myPid();
		// An IOException from exec or from reading ends the scan silently, with no event and no
		// ad.
		try {
			// -d dumps the current buffer and exits. The filter keeps tag "tf" at debug level or
			// above and silences every other tag. exec runs no shell, so the words go to logcat as
			// they are, and the lines below pick out the results.
			String[] command = {"logcat", "-d", "tf:D", "*:S"};
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			String currentLine = null;

			// Reads the whole dump; after clearlog below, lines already in this dump are still
			// scanned to the end.
			while ((currentLine = bufferedReader.readLine()) != null) {
				if (currentLine != null && currentLine.contains(String.valueOf(pid))) {
					// A zero-star result counts as a failure; the one-to-three-star check below is
					// a pass.
					if (currentLine.contains("GOT 0 STARS IN LEVEL")) {
						// Takes the word after the marker: for "... GOT 0 STARS IN LEVEL abc end",
						// the first split gives "abc end", the second gives "abc".
						String levelId = currentLine.split("STARS IN LEVEL ")[1]
								.split(" ")[0].trim();
						// An unknown id sends no event but still resets showads, loads an ad and
						// clears the log below.
						if (levelMap.containsKey(levelId)) {
							String levelNumber = levelMap.get(levelId).toString();
							String event = "Failed: " + levelNumber;
							Log.d("level",	event);
							sendLevelEvent(event, event, event);
						}

						// Clearing showads first lets onAdLoaded show the ad that loadInterstitial
						// starts loading.
						showads = false;
						loadInterstitial();
						// Clears the log buffer so the next poll does not report this same result
						// again.
						clearlog();
					}
					// One, two or three stars counts as a pass; this check runs on each kept line
					// independently of the zero-star check.
					if (currentLine.contains("GOT 1 STARS IN LEVEL")
							|| currentLine.contains("GOT 2 STARS IN LEVEL")
							|| currentLine.contains("GOT 3 STARS IN LEVEL")) {
						String levelId = currentLine.split("STARS IN LEVEL ")[1]
								.split(" ")[0].trim();
						if (levelMap.containsKey(levelId)) {

							String levelNumber = levelMap.get(levelId).toString();
							String event = "Pass: " + levelNumber;
							Log.d("level",	event);
							sendLevelEvent(event, event, event);
						}

						showads = false;
						loadInterstitial();
						clearlog();
					}
				}
			}
			// Reached only after a full read; the logcat process is then destroyed.
			bufferedReader.close();
			process.destroy();

		} catch (IOException e) {
		}
	}

	public void clearlog() {
		try {
			// Starts logcat -c without waiting for it to finish; an exec failure is shown as a
			// short toast.
			Runtime.getRuntime().exec("logcat -c");
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

    public void requestNewInterstitial() {
        // Precondition: mInterstitialAd must already be set by loadInterstitial, or loadAd throws
        // a NullPointerException.
        AdRequest adRequest = new AdRequest.Builder()
         .build();
        mInterstitialAd.loadAd(adRequest);
    }

	@Override
	protected void onDestroy() {
	    Log.w("tf", "onDestroy " + this);
	    // super.onDestroy runs first, then the teardown below runs only if this is still
	    // main_activity, so a replaced instance does not tear down state now used by its
	    // successor.
	    super.onDestroy();
	    if (main_activity == this) {
		TfInfo info = TfActivity.createInfo();
        for (TfComponent c : mComponents)
            c.comOnDestroy(info);
        
	    JNILib.onDestroy();
	    }
	    else {
	    	Log.w("tf", "*** Wrong activity calling onDestroy " + this);
	    }
	}

	@Override
	protected void onStart() {
	    	Log.w("tf", "onStart " + this);

		super.onStart();
		// The engine starts before polling and tracking, and the components start last, in list
		// order.
		JNILib.onStart();
		// Called on every start; onStop ends the loop, so one runs at a time.
		startLogPolling();
		trackHomeScreen();
		// Analytics activity tracking starts here and is stopped in onStop, after super.onStop.
		EasyTracker.getInstance(this).activityStart(this);  
		TfInfo info = TfActivity.createInfo();
        for (TfComponent c : mComponents)
            c.comOnStart(info);
	 	Log.w("tf", "end onStart");
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
	    boolean ret = true;

	    // Handlers are asked in list order, and the first that returns true consumes the press. If
	    // none does, the press is tracked so onKeyUp can forward it. If one does, it is consumed
	    // here untracked, so nothing reaches the engine.
	    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
	    	boolean found = false;
		    for (TfBackButtonHandler h : back_button_handlers_) {
		    	// Each handler may act on the press; a true return stops the loop and marks it
		    	// consumed.
		    	if (h.cbOnBackPressed()) {
		    		found = true;
		    		break;
		    	}
		    }
		    if (!found) {
				keyEvent.startTracking();
				Log.w(TAG, "keycode_back down");
		    }
		    // Back always reports handled here, so the framework never acts on the down event.
		    return ret;
	    }
	    // First presses of menu, search and home are tracked so onKeyUp sees isTracking; repeats
	    // and all other keys fall to super.
	    if ( keyCode == KeyEvent.KEYCODE_MENU &&
	            keyEvent.getRepeatCount() == 0) {
			keyEvent.startTracking();
			Log.w(TAG, "keycode_menu down");
	    }
	    else
	    	if (keyCode == KeyEvent.KEYCODE_SEARCH &&
	            keyEvent.getRepeatCount() == 0) {
	    	keyEvent.startTracking();
			Log.w(TAG, "keycode_search down");
	    }
	    else 
	    	if (keyCode == KeyEvent.KEYCODE_HOME &&
	            keyEvent.getRepeatCount() == 0) {
	    	keyEvent.startTracking();
			Log.w(TAG, "keycode_home down");
	    }
	    else {
		ret = super.onKeyDown(keyCode, keyEvent);
	    }
	    return ret;
	}

	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
	    boolean ret = true;
	    // Engine key input is delivered while holding JNILib.inputLock, so it is serialized with
	    // other holders of that lock.
	    synchronized (JNILib.inputLock) {
	        if (keyCode == KeyEvent.KEYCODE_BACK
			&& keyEvent.isTracking()
			&& !keyEvent.isCanceled()) {
			Log.w(TAG, "keycode_back up");
			// Each tracked, uncanceled release maps to a negative engine code: back -2, menu -1,
			// search -3. Home is consumed but sends no code.
			JNILib.keyPress(-2);
			return ret;
	        }
	        
	        if ( keyCode == KeyEvent.KEYCODE_MENU
	             && keyEvent.isTracking()
	             && !keyEvent.isCanceled()) {
			Log.w(TAG, "keycode_menu up");
			JNILib.keyPress(-1);
			return ret;
	        }
	        else
	        	if (keyCode == KeyEvent.KEYCODE_SEARCH
	                     && keyEvent.isTracking()
		             && !keyEvent.isCanceled()) {
	        	Log.w(TAG, "keycode_search up");
				JNILib.keyPress(-3);
				return ret;
	        }else
	        	if (keyCode == KeyEvent.KEYCODE_HOME
	                     && keyEvent.isTracking()
		             && !keyEvent.isCanceled()) {
	        	Log.w(TAG, "keycode_home up! **********************************************************************");
				return ret; 
	        }
	    }
	    // Untracked or canceled releases, and all other keys, go to the framework.
	    ret = super.onKeyUp(keyCode, keyEvent);
	    return ret;
	}

	public void onBackPressed() {
		// Replaces the default finish with a confirmation; only the Yes button ends the activity.
		openQuitDialog();
	};

	/* Asks whether to quit: yes finishes the activity, no closes the dialog. */
	void openQuitDialog() {
		new AlertDialog.Builder(this)
			.setMessage("Quit the game?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton("No", null)
			.show();
	}

	@Override
	protected void onRestart() 
	{
	    	Log.w("tf", "onRestart " + this);

		super.onRestart();
		// The engine restarts before the components, which follow in list order.
		JNILib.onRestart();
		TfInfo info = TfActivity.createInfo();
        for (TfComponent c : mComponents)
            c.comOnRestart(info);
	}

	protected void onResume() 
	{

		Log.w("tf", "onResume " + this);

		super.onResume();
		// mView resumes on every call, before and regardless of the main_activity check.
		mView.onResume();
		// Paired with deactivateApp in onPause, so the app-event logger sees each resume and
		// pause.
		AppEventsLogger.activateApp(this);
		if (main_activity == this) {
	        // The flag is static, so only the first onResume in the process skips JNILib.onResume;
	        // later resumes, including those of new activities, call it.
	        if (has_initialized_completely) {
	    		Log.w("tf", "*** Calling JNILib.onResume!");
	    		JNILib.onResume(); 
	    		Log.w("tf", "*** Done calling JNILib.onResume!");
	        }
	        else {
	    		Log.w("tf", "*** Not calling JNILib.onResume, this is the first time for this application.");
	        	has_initialized_completely = true;
	        }
	        
	        TfInfo info = TfActivity.createInfo();
		
	        for (TfComponent c : mComponents)
	            c.comOnResume(info);
		}
		else {
	    	Log.w("tf", "*** Wrong activity calling onResume " + this);
			
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode +"," + resultCode + "," + data);
		TfInfo info = TfActivity.createInfo();
        // Components are asked in mComponents order; the first returning true consumes the result
        // and super is skipped.
        for (TfComponent c : mComponents)
        	if (c.comHandleActivityResult(info, requestCode, resultCode, data))
        		return;   

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void onPause() 
	{
	    Log.w("tf", "onPause " + this);
		
		if (main_activity == this) {
			
			/* Run JNILib.onPause on the GL thread and wait for it to finish. */
			final BusyPollFlag bflag = new BusyPollFlag(); 
	        // Queued to mView's render thread; the loop below spins until the runnable marks the
	        // flag, so the components pause only after JNILib.onPause has returned.
	        mView.queueEvent(new Runnable() {
	               public void run() {  
	                    JNILib.onPause(); 
	                    bflag.mark();
	            }   
	       });
	        
	        while (!bflag.is_ready()) {  
	        }
	    
			TfInfo info = TfActivity.createInfo();
	        
			
	        for (TfComponent c : mComponents)
	            c.comOnPause(info);
		}
		else {
		    Log.w("tf", "*** Wrong activity calling onResume " + this);
				
		}
		
		
		// mView pauses after the engine pause and the components, and also for an instance that is
		// not main_activity.
		mView.onPause();
		super.onPause();
		AppEventsLogger.deactivateApp(this);

	}

	@Override
	protected void onStop() 
	{
	    Log.w("tf", "onStop " + this);
		

		if (main_activity == this) {
			
			TfInfo info = TfActivity.createInfo();
	        
			
	        for (TfComponent c : mComponents)
	            c.comOnStop(info);
	        // The engine stops after every component has stopped.
	        JNILib.onStop();
	        // Resetting showads lets the next logged result show an ad after a restart.
	        showads = false;
		}
		else {
		    Log.w("tf", "*** Wrong activity calling onStop " + this);
				
		}

		// A null token removes every pending callback, ending the log polling that onStart began.
		poll_handler.removeCallbacksAndMessages(null);
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);

		Log.w("tf", "Configuration has changed!");
		Log.w("tf", "Orientation is now " + conf.orientation);
		// The language and country are read straight from conf.locale.
		Log.w("tf", "Language code is " + conf.locale.getLanguage());
		Log.w("tf", "Country code is " + conf.locale.getCountry());
	}
	
	/**
	 * Tries ANDROID_ID first and then the telephony device id; the value is returned as read. ret
	 * starts empty, so the first branch always runs.
	 */
	public static String getAnyDeviceIdHash() 
	{  
        String ret = "";
        if (ret.length() == 0) {
	        try {  
	            // Any exception, including a null result or an unset JNILib.context, is swallowed
	            // and leaves ret empty.
	            String r = Settings.Secure.getString(JNILib.context.getContentResolver(), Settings.Secure.ANDROID_ID); 
	            // This one listed value is treated as no id, leaving ret empty so the telephony
	            // fallback runs.
	            if (!r.equals("9774d56d682e549c")) 
	            	ret = r;           
	        }
	        catch (Exception e) {
	        }
        }
        if (ret.length() == 0) {
	        try {  
	            TelephonyManager tm = (TelephonyManager) JNILib.context.getSystemService(Context.TELEPHONY_SERVICE);
	            // Whatever getDeviceId returns is returned; if this call throws, the result stays
	            // the empty string.
	            ret = tm.getDeviceId();
	        }
	        catch (Exception e) {
	        }
        }
      
        return ret;  
    }  

}
