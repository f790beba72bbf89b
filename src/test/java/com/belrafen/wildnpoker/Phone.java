package com.belrafen.wildnpoker;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stands in for the phone, with Robolectric as its host, and for the page's script: starts
 * loadGame as a launcher tap would, then acts out the events in the system property "page",
 * comma-separated, printing what came back after each. The README lists the events.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output to stdout, so the app's own log lines print in order with
		// the answers below.
		ShadowLog.stream = System.out;
		loadGame activity = Robolectric.buildActivity(loadGame.class).setup().get();
		ShadowWebView web = shadowOf(activity.view);
		WebChromeClient chrome = web.getWebChromeClient();
		loadGame.JavaScriptInterface page =
				(loadGame.JavaScriptInterface) web.getJavascriptInterface("Android");
		System.out.println("loaded: " + web.getLastLoadedUrl());

		// An unset or empty property splits into one blank event, which the next check skips.
		for (String event : System.getProperty("page", "").split(",")) {
			if (event.isBlank()) {
				continue;
			}
			// Split at most once, so a console message keeps its spaces, e.g. "console a b" gives
			// the text "a b".
			String[] words = event.trim().split(" ", 2);
			String answer;
			switch (words[0]) {
			case "onInitSound":
				answer = "" + page.onInitSound();
				break;
			case "playSound":
				page.playSound(Integer.parseInt(words[1]));
				// Nothing plays until the pool reports the sample loaded, which finishLoading
				// does.
				answer = "played" + finishLoading();
				break;
			case "exit":
				page.exit();
				answer = "finishing " + activity.isFinishing();
				break;
			case "focus":
			case "blur":
				if (words[0].equals("focus")) {
					page.focus();
				} else {
					page.blur();
				}
				// Runs work queued on the main looper, so the answer shows the state after the
				// call.
				shadowOf(Looper.getMainLooper()).idle();
				answer = "focusable in touch mode " + activity.view.isFocusableInTouchMode();
				break;
			case "back":
				// Down and up are both sent, as a real key press would.
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				answer = "loaded " + web.getLastLoadedUrl();
				break;
			case "console":
				answer = "handled " + chrome.onConsoleMessage(new ConsoleMessage(words[1],
						"index.html", 0, ConsoleMessage.MessageLevel.LOG));
				break;
			case "quota":
				// A one-element array lets the updater lambda store the quota; if it is never
				// called, this prints 0.
				long[] granted = new long[1];
				// The fourth argument is the estimated database size; the grant is expected to be
				// twice this.
				chrome.onExceededDatabaseQuota("file:///android_asset/index.html", "game", 0,
						Long.parseLong(words[1]), 0, quota -> granted[0] = quota);
				answer = "granted " + granted[0];
				break;
			default:
				answer = "no such event";
			}
			System.out.println(event.trim() + " -> " + answer);
		}
	}

	/**
	 * The pool reports the raw sound that it was asked for last as loaded; gives the names of
	 * those that were played then.
	 */
	private static String finishLoading() throws Exception {
		Field field = loadGame.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		// soundPool is static, so it is read with a null instance.
		ShadowSoundPool pool = shadowOf((SoundPool) field.get(null));
		// Robolectric's pool keeps the resource of each sample id in ascending id order.
		Field loads = ShadowSoundPool.class.getDeclaredField("idToRes");
		loads.setAccessible(true);
		SparseIntArray idToRes = (SparseIntArray) loads.get(pool);
		// The highest id holds the last load requested, so at least one load must have been
		// requested.
		pool.notifyResourceLoaded(idToRes.valueAt(idToRes.size() - 1), true);
		String played = "";
		for (Field sound : R.raw.class.getFields()) {
			if (pool.wasResourcePlayed(sound.getInt(null))) {
				played += " " + sound.getName();
			}
		}
		// Clears the played list, so the next playSound reports only its own sound.
		pool.clearPlayed();
		return played;
	}
}
