/*
 * Exercises the loadGame activity under Robolectric, launching it fresh before each test and
 * keeping its WebView and the bridge object that page script reaches as "Android". The tests cover
 * the window and WebView setup, sound playback through the static soundPool, the back key's round
 * trip to the page script, focus changes the page asks for, and the chrome client's console and
 * database-quota callbacks. Sound checks depend on the shadow pool's load reports, and focus
 * checks depend on idling the main looper so posted work runs.
 */
package com.belrafen.wildnpoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class loadGameTest {
	private loadGame activity;
	private WebView view;
	private loadGame.JavaScriptInterface bridge;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(loadGame.class).setup().get();
		view = activity.findViewById(R.id.view);
		// The bridge is looked up under the same name page script uses, so the tests call it just
		// as the page would.
		bridge = (loadGame.JavaScriptInterface) shadowOf(view).getJavascriptInterface("Android");
	}

	@Test
	public void launchShowsThePageFullScreenWithTheBridge() throws Exception {
		Window window = activity.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertSame(activity.view, view);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertTrue(view.getSettings().getDomStorageEnabled());
		assertNotNull(bridge);
		// Page script reaches only the bridge methods that carry @JavascriptInterface.
		for (Method method : loadGame.JavaScriptInterface.class.getDeclaredMethods()) {
			// Synthetic methods are skipped, since they cannot carry the annotation from source.
			if (!method.isSynthetic()) {
				assertTrue(method.getName(), method.isAnnotationPresent(JavascriptInterface.class));
			}
		}
		assertEquals("file:///android_asset/index.html", shadowOf(view).getLastLoadedUrl());
		try (InputStream page = activity.getAssets().open("index.html")) {
			// The back key test below depends on the page defining goBack, so this checks that the
			// asset holds it.
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("function goBack()"));
		}
	}

	@Test
	public void playSoundPlaysTheIndexedSoundOnLoadOverFourChannels() throws Exception {
		assertTrue(bridge.onInitSound());
		Field field = loadGame.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		// soundPool is a private static field, so reflection reads it, and the shadow records
		// loads and plays.
		ShadowSoundPool pool = shadowOf((SoundPool) field.get(null));
		int[] sounds = { R.raw.flip, R.raw.hold, R.raw.unhold, R.raw.deal1, R.raw.deal2,
				R.raw.deal3, R.raw.deal4, R.raw.deal5, R.raw.payoutsmall, R.raw.payoutmedium,
				R.raw.payoutlarge, R.raw.lvlup, R.raw.lose, R.raw.msg, R.raw.thrown };
		for (int i = 0; i < sounds.length; i++) {
			// Channels cycle 1 to 4, so index 5 expects 5 % 4 + 1 = 2. At i = 14 the channel is 3,
			// and the final play moves it to 4, as checked after the loop.
			assertEquals(i % 4 + 1, activity.nextChannel);
			bridge.playSound(i);
			// Playback waits for the load callback, so nothing plays until notifyResourceLoaded
			// reports that sample.
			assertFalse(pool.wasResourcePlayed(sounds[i]));
			pool.notifyResourceLoaded(sounds[i], true);
			assertTrue("index " + i, pool.wasResourcePlayed(sounds[i]));
		}
		assertEquals(4, activity.nextChannel);
		// Two requests in quick succession: each plays its own sample when that one has loaded.
		pool.clearPlayed();
		// Indexes 3 and 12 map to deal1 and lose. Only deal1's load is reported, so lose must stay
		// unplayed.
		bridge.playSound(3);
		bridge.playSound(12);
		pool.notifyResourceLoaded(R.raw.deal1, true);
		assertTrue(pool.wasResourcePlayed(R.raw.deal1));
		assertFalse(pool.wasResourcePlayed(R.raw.lose));
	}

	@Test
	public void backKeyAsksThePageAndExitFinishes() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back does not finish the activity. It hands the decision to the page through goBack, and
		// only exit() finishes.
		assertEquals("javascript:goBack()", shadowOf(view).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
		bridge.exit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void focusAndBlurFromThePage() {
		assertFalse(view.isFocusable());
		bridge.focus();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.isFocusableInTouchMode());
		bridge.blur();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.isFocusableInTouchMode());
		assertFalse(view.isFocusable());
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		// The touch listener returns false, so it does not consume the touch.
		assertFalse(shadowOf(view).getOnTouchListener().onTouch(view, touch));
	}

	@Test
	public void chromeClientHandlesConsoleAndDoublesDatabaseQuota() {
		WebChromeClient client = shadowOf(view).getWebChromeClient();
		assertTrue(client.onConsoleMessage(new ConsoleMessage("hello", "index.html", 1,
				ConsoleMessage.MessageLevel.LOG)));
		long[] granted = new long[1];
		// The updater stores the grant. An estimated size of 5000 yields 10000, which is double.
		client.onExceededDatabaseQuota("file:///android_asset/index.html", "game", 0, 5000, 0,
				quota -> granted[0] = quota);
		assertEquals(10000, granted[0]);
	}
}
