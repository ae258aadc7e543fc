package com.eldarex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldarex.photonews.PortalTest;
import com.eldarex.photonews.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UtilitiesTest extends PortalTest {

	static final String IMAGE = "http://portal.example/app.wp.api/images/rojo.png";

	@Test
	public void imagesComeFromTheCacheOnceDownloaded() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageDownloader downloader = new ImageDownloader(activity, true);
		ImageView first = new ImageView(activity);
		ImageView progress = new ImageView(activity);
		first.setTag(progress);
		downloader.download(IMAGE, first);
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(() -> showsImage(first));
		assertEquals(View.INVISIBLE, progress.getVisibility());

		stopPortal();
		ImageView second = new ImageView(activity);
		downloader.download(IMAGE, second);
		waitFor(() -> showsImage(second));
	}

	@Test
	public void aViewShowsOnlyItsLatestRequest() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageDownloader downloader = new ImageDownloader(activity, true);
		ImageView row = new ImageView(activity);
		downloader.download(IMAGE, row);
		downloader.download("-", row);
		Thread.sleep(500);
		waitFor(() -> row.getDrawable() != null);
		assertFalse(showsImage(row));
	}

	@Test
	public void anActivityIndicatorStartedOnScreenLaysOutItsRedDot() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomActivityIndicator indicator = new CustomActivityIndicator(activity);
		activity.setContentView(indicator.getIndicator());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		indicator.Start();
		RelativeLayout dots = indicator.getIndicator().findViewById(R.id.mainLayout);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		indicator.Stop();
		assertEquals(8, dots.getChildCount());
		assertTrue(dots.getChildAt(7).isLaidOut());
	}

	@Test
	public void everyMemberOfAFieldCrossesAParcel() throws Exception {
		Field field = new Field();
		for (java.lang.reflect.Field member : Field.class.getFields())
			if (member.getType() == String.class)
				member.set(field, member.getName() + "-value");
		Parcel parcel = Parcel.obtain();
		field.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Field copy = Field.CREATOR.createFromParcel(parcel);
		for (java.lang.reflect.Field member : Field.class.getFields())
			if (member.getType() == String.class)
				assertEquals(member.getName() + "-value", member.get(copy));
	}
}
