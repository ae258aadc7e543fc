package com.eldarex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;

import com.eldarex.photonews.PortalTest;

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
