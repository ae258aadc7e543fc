/*
 * Checks the info screen's version label and that each of its three buttons starts an ACTION_VIEW
 * intent for its address. It runs under RobolectricTestRunner directly and borrows only
 * PortalTest's touch helper.
 */
package com.eldarex.photonews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	@Test
	public void showsTheVersionAndItsButtonsOpenTheBrowser() {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.textViewVersion)).getText().toString());
		int[] buttons = { R.id.buttonFacebook, R.id.buttonTwitter, R.id.buttonWeb };
		String[] addresses = { "http://www.facebook.com/examplenews", "https://twitter.com/examplenews", "http://www.news.example" };
		// Buttons and addresses pair by index; each touch is read back as the next started
		// activity.
		for (int i = 0; i < buttons.length; i++) {
			PortalTest.touch(info.findViewById(buttons[i]));
			Intent browser = shadowOf(info).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(addresses[i], browser.getDataString());
		}
	}
}
