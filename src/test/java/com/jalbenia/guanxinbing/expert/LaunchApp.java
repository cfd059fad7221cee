package com.jalbenia.guanxinbing.expert;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the app from its launcher under Robolectric against the backend
 * replacement, lets Welcome's delay pass and prints the screen that opens. Run with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() {
		AppHost host = new AppHost();
		host.launch();
		AppHost.idleFor(1000);
		Activity screen = host.follow();
		System.out.println("Screen: " + screen.getClass().getName());
		java.util.List<String> texts = AppHost.visibleTexts(screen);
		for (String text : texts) {
			System.out.println("  " + text);
		}
		if (texts.isEmpty()) {
			System.out.println("  (no text: pictures only)");
		}
	}
}
