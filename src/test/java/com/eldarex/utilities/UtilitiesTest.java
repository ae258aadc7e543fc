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
	public void everyMemberOfAFieldCrossesAParcel() {
		Field field = new Field();
		String[] values = { "1", "t", "s", "th", "ts", "d", "l", "c", "n", "SectionHeader", "co", "v" };
		field.identity = values[0];
		field.title = values[1];
		field.subtext = values[2];
		field.thumb = values[3];
		field.timestamp = values[4];
		field.date = values[5];
		field.link = values[6];
		field.category = values[7];
		field.count = values[8];
		field.type = values[9];
		field.comment = values[10];
		field.views = values[11];
		Parcel parcel = Parcel.obtain();
		field.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Field copy = Field.CREATOR.createFromParcel(parcel);
		String[] copied = { copy.identity, copy.title, copy.subtext, copy.thumb, copy.timestamp, copy.date,
				copy.link, copy.category, copy.count, copy.type, copy.comment, copy.views };
		for (int i = 0; i < values.length; i++)
			assertEquals(values[i], copied[i]);
	}
}
