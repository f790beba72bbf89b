/*
 * Hosts a full-screen WebView that runs the game page from the app's assets and lets that page's
 * script call into Java through an object registered as "Android". Script calls to playSound map a
 * numeric index to a raw sound resource, load it into a shared SoundPool and play it once loading
 * finishes, stepping a counter through four cases. Focus changes the script asks for are posted to
 * a Handler created on the UI thread, because bridge methods are called on a WebView background
 * thread. onCreate must run before playSound, since it creates the pool and the map that playSound
 * uses.
 */
package com.belrafen.wildnpoker;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.util.HashMap;

public class loadGame extends Activity {
	
	    
	protected static final String TAG = "Wild'n Video Poker";
	WebView view;
	/**
	 * Counter that playSound reads to pick one of four cases; it advances 1, 2, 3, 4 and then
	 * returns to 1.
	 */
	public int nextChannel = CHANNEL_1;
	/**
	 * Holds the sample id returned by the latest load; it is created at the end of onCreate.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Static, so the pool outlives a single activity instance; onCreate releases any existing pool
	 * before it makes a new one.
	 */
	private static SoundPool soundPool;
	public static final int CHANNEL_1 = 1;
	public static final int CHANNEL_2 = 1;
	public static final int CHANNEL_3 = 1;
	public static final int CHANNEL_4 = 1;

	/**
	 * Created when the activity is constructed on the main thread, so the focus Runnables below
	 * run on that thread's looper.
	 */
	final Handler handler = new Handler();

	final Runnable focusUI = new Runnable() {
		public void run() {
			view.setFocusableInTouchMode(true);
		}
	};

	final Runnable defocusUI = new Runnable() {
		public void run() {
			view.setFocusableInTouchMode(false);
			view.setFocusable(false);
		}
	};
	
	/**
	 * Routes focus changes through the handler, so the WebView is only touched on the UI thread
	 * whichever thread calls this.
	 */
	private void focusUI(boolean en) {
		if (en) {
			handler.post(focusUI);
		} else {
			handler.post(defocusUI);
		}
	}
	
		public class JavaScriptInterface {
	        Context mContext;

	        // Instantiate the interface and set the context
	        JavaScriptInterface(Context c) {
	            mContext = c;
	        }
	        
	        /**
	         * Maps an index from script to a raw resource. For example, 4 gives R.raw.deal2. An
	         * index outside 0 to 14 leaves playThis at 0, which is still passed to load below.
	         */
	        @JavascriptInterface
	        public void playSound(int audioIndex){
		        	Log.d(TAG, "in playsound");
		        	Log.d(TAG, "audioIndex" + audioIndex);
		        	int playThis = 0;
		        	switch (audioIndex){
		    		case 0: // flip
		    			playThis = R.raw.flip;
		    			break;
		    		case 1: // hold
		    			playThis = R.raw.hold;
		    			break;
		    		case 2: // unhold
		    			playThis = R.raw.unhold;
		    			break;
		    		case 3: // deal1 
		    			playThis = R.raw.deal1;
		    			break;
		    		case 4: // deal2
		    			playThis = R.raw.deal2;
		    			break;
		    		case 5: // deal3
		    			playThis = R.raw.deal3;
		    			break;
		    		case 6: // deal4
		    			playThis = R.raw.deal4;
		    			break;
		    		case 7: // deal5
		    			playThis = R.raw.deal5;
		    			break;	
		    		case 8: // payoutsmall
		    			playThis = R.raw.payoutsmall;
		    			break;
		    		case 9: // payoutmedium
		    			playThis = R.raw.payoutmedium;
		    			break;
		    		case 10: // payoutlarge
		    			playThis = R.raw.payoutlarge;
		    			break;
		    		case 11: // lvlup
		    			playThis = R.raw.lvlup;
		    			break;
		    		case 12: // youlose
		    			playThis = R.raw.lose;
		    			break;
		    		case 13: // msg
		    			playThis = R.raw.msg;
		    			break;
		    		case 14: // thrown
		    			playThis = R.raw.thrown;
		    			break;
		    		}
		        
		        	// Each case loads the sound, installs a listener that plays it once loaded,
		        	// and moves nextChannel on. Case 4 sets it back to CHANNEL_1, so four calls in
		        	// a row run cases 1, 2, 3 and 4. Any other value falls to default, and nothing
		        	// is loaded.
		        	switch (nextChannel) {		        	
		        	case CHANNEL_1:
		        		soundPoolMap.put(CHANNEL_1, soundPool.load(mContext, playThis, CHANNEL_1));
						// The load-complete listener belongs to the whole pool, so each call
						// replaces the one set by the previous call. The listener plays the sample
						// that finished loading.
						soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

							@Override
							public void onLoadComplete(SoundPool soundPool,
									int sampleId, int status) {
								// Plays at full left and right volume, with loop 0 (play once) and
								// rate 1f (normal speed). The fourth argument is the stream
								// priority.
								soundPool.play(sampleId, 1, 1, CHANNEL_1, 0, 1f);
							}
						});
		        		Log.d(TAG, "playing sound, nextchannel: "+ nextChannel);
		        		nextChannel += 1;
		        		break;
		        	case 2:
		        		soundPoolMap.put(CHANNEL_1, soundPool.load(mContext, playThis, CHANNEL_2));
						soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

							@Override
							public void onLoadComplete(SoundPool soundPool,
									int sampleId, int status) {
								soundPool.play(sampleId, 1, 1, CHANNEL_2, 0, 1f);
							}
						});
		        		Log.d(TAG, "playing sound, nextchannel: "+ nextChannel);
		        		nextChannel += 1;
		        		break;
		        	case 3:
		        		soundPoolMap.put(CHANNEL_1, soundPool.load(mContext, playThis, CHANNEL_3));
						soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

							@Override
							public void onLoadComplete(SoundPool soundPool,
									int sampleId, int status) {
								soundPool.play(sampleId, 1, 1, CHANNEL_3, 0, 1f);
							}
						});
		        		Log.d(TAG, "playing sound, nextchannel: "+ nextChannel);
		        		nextChannel += 1;
		        		break;
		        	case 4:
		        		soundPoolMap.put(CHANNEL_1, soundPool.load(mContext, playThis, CHANNEL_4));
						soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

							@Override
							public void onLoadComplete(SoundPool soundPool,
									int sampleId, int status) {
								soundPool.play(sampleId, 1, 1, CHANNEL_4, 0, 1f);
							}
						});
		        		Log.d(TAG, "playing sound, nextchannel: "+ nextChannel);
		        		nextChannel = CHANNEL_1;
		        		break;
		        	default:
		        		break;
		        	}	
	        }
	        
	        /**
	         * Creates a pool of up to four streams on the music stream only when none exists, then
	         * reports whether a pool is present. The third constructor argument is the sample-rate
	         * conversion quality.
	         */
	        @JavascriptInterface
	        public boolean onInitSound(){
	        	if (soundPool == null) {
					soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100); 
				}

				return soundPool != null;
	        }
	        
	        /**
	         * Ends the activity when script asks to leave.
	         */
	        @JavascriptInterface
	        public void exit() {
	        	finish();
	        }
	        
	        @JavascriptInterface
	        public void focus() {
	        	focusUI(true);
	        }
	        @JavascriptInterface
	        public void blur() {
	        	focusUI(false);
	        }
	        
	 	} // interface
		
		/**
		 * Back is handed to the page's goBack function instead of the default behaviour, so the
		 * page decides what Back does; it can close the activity through exit.
		 */
		public void onBackPressed() {
			view.loadUrl("javascript:goBack()");

		}


		// setup
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
		    // Title removal must come before setContentView, or requestWindowFeature throws.
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    getWindow().setFlags(
		      android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    
		    DisplayMetrics metrics = new DisplayMetrics();
			 getWindowManager().getDefaultDisplay().getMetrics(metrics);

			 int height = metrics.heightPixels;
			 int width = metrics.widthPixels;
			 Log.d(TAG, "width - " + width);
			 Log.d(TAG, "height - " + height);
			 int ratio = width / height;
		    
			setContentView(R.layout.main);
			view = findViewById(R.id.view);

			 WebSettings s = view.getSettings();
			s.setJavaScriptEnabled(true);
			s.setDatabaseEnabled(true);		
			s.setUseWideViewPort(true);
			s.setLoadWithOverviewMode(true);
			s.setDomStorageEnabled(true);
			
			
			
			 // Resources are not read from the WebView cache.
			 s.setCacheMode(
			 WebSettings.LOAD_NO_CACHE);
			 s.setLoadsImagesAutomatically(true);
			s.setDomStorageEnabled(true);
			s.setPluginsEnabled(false);
			s.setRenderPriority(RenderPriority.HIGH);
			s.setSupportZoom(false);
			s.setUserAgentString(s.getUserAgentString()
					+ " (XY ClientApp)");
			s.setAllowFileAccess(true);
			s.setSavePassword(false);
			s.setSupportMultipleWindows(false);
			s.setAppCacheEnabled(false);

			// Web database files go in the app's private "database" directory, which getDir
			// creates if it is absent.
			String databasePath = getApplicationContext().getDir("database",	Context.MODE_PRIVATE).getPath();
			s.setDatabasePath(databasePath);
			
			view.setWebChromeClient(new WebChromeClient() {
				// Forwards page console messages to logcat with their line and source; returning
				// true marks them as handled.
				public boolean onConsoleMessage(ConsoleMessage cm) {
					Log.d(TAG, cm.message() + " -- From line "
							+ cm.lineNumber() + " of "
							+ cm.sourceId() );
					return true;
				}

				public void onExceededDatabaseQuota(String url,
						String databaseIdentifier, long currentQuota,
						long estimatedSize, long totalUsedQuota,
						WebStorage.QuotaUpdater quotaUpdater) {
					// Grants double the estimated size whenever the page exceeds its database
					// quota. For example, an estimate of 5 MB yields a 10 MB quota.
					quotaUpdater.updateQuota(2 * estimatedSize);
				}
			});

			view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// The view starts unfocusable. Script calls focus to turn on focus in touch mode and
			// blur to turn it off again.
			view.setFocusableInTouchMode(false);
			view.setFocusable(false);
			view.setLongClickable(true);
			view.setKeepScreenOn(true);
			view.loadUrl("file:///android_asset/index.html");
			
		 	// Registers the bridge under the name Android, which is how page script reaches the
		 	// methods above.
		 	view.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		 	
		 	focusWebview();
		 	// This releases and replaces any pool that onInitSound or an earlier instance created.
		 	// The map below must exist before the first playSound call.
		 	if (soundPool != null) {
		 		soundPool.release();
		 	}
		 	soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100); 
			soundPoolMap = new HashMap<Integer, Integer>();
		}

		/**
		 * Requests focus, then makes each touch down or up focus the view if it lacks focus.
		 * Returning false lets the WebView still handle the touch. The method ends by posting
		 * defocusUI, which turns focusability off again.
		 */
		public void focusWebview() {
			view.requestFocus(View.FOCUS_DOWN);
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});
			focusUI(false);
		}
		
}
