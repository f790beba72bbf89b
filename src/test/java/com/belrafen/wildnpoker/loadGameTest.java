package com.belrafen.wildnpoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class loadGameTest {
	private loadGame activity;
	private WebView view;
	private loadGame.JavaScriptInterface bridge;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(loadGame.class).setup().get();
		view = activity.findViewById(R.id.view);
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
		assertTrue(bridge != null);
		assertEquals("file:///android_asset/index.html", shadowOf(view).getLastLoadedUrl());
		try (InputStream page = activity.getAssets().open("index.html")) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("function goBack()"));
		}
	}
}
