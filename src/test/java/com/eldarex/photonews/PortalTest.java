package com.eldarex.photonews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.eldarex.utilities.AdapterMainNews;
import com.eldarex.utilities.Utility;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.PortalServer;

/** Runs each test against the portal replacement in stubs/, on the app's own port. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

	HttpServer portal;

	@Before
	public void startPortal() throws Exception {
		portal = PortalServer.start(80, new File("stubs/portal"));
	}

	@After
	public void stopPortal() {
		if (portal != null)
			portal.stop(0);
		portal = null;
	}

	/** Runs the main looper until done holds, while the app's background threads do real I/O. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** MainActivity as the splash starts it, with the front page and the categories. */
	static ActivityController<MainActivity> openMain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("Fields", Utility.DownloadNews("0"));
		intent.putExtra("Categories", Utility.DownloadCategories());
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Whether a downloaded bitmap has reached the view. */
	public static boolean showsImage(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	/** The menu key, through the window as a device delivers it. */
	static void pressMenu(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	/** The front page's list inside the pull-to-refresh view, and the adapter behind its header row. */
	static ListView newsList(MainActivity main) {
		return main.findViewById(R.id.listView).findViewById(android.R.id.list);
	}

	static AdapterMainNews news(MainActivity main) {
		return (AdapterMainNews) ((HeaderViewListAdapter) newsList(main).getAdapter()).getWrappedAdapter();
	}

	/** A finger put down and lifted on the view at x. */
	static void touch(View view, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
	}

	static void touch(View view) {
		touch(view, 5);
	}
}
