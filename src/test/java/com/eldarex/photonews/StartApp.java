package com.eldarex.photonews;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eldarex.utilities.AdapterMainNews;
import com.eldarex.utilities.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host here, Robolectric, from its launcher activity against the portal
 * replacement, and prints what the main screen lists. Run: see README.
 */
public class StartApp extends PortalTest {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		AdapterMainNews adapter = news(main);
		System.out.println("== " + main.getString(R.string.app_name) + ": portada ==");
		for (Field f : adapter.fields)
			System.out.println(" - " + f.title + "  [" + f.category + ", " + f.date + "]");
		System.out.println("== Secciones ==");
		for (Field c : intent.<Field>getParcelableArrayListExtra("Categories"))
			if (c.count != null)
				System.out.println(" - " + c.title + " (" + c.count + ")");
	}
}
