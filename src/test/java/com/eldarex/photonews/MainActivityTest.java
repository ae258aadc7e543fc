/*
 * Robolectric tests of the main screen: the front page's news rows and thumbnails, pull to
 * refresh, paging, the sections panel with the back and menu keys, and the ad popup and its
 * timing. Rows are read through the list's HeaderViewListAdapter, where the pull header sits at
 * position 0 and a loading row follows the news while more can load. The helpers at the end build
 * touch and key events and reach the ad WebView by reflection.
 */
package com.eldarex.photonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarex.listview.PullToRefreshListView;
import com.eldarex.utilities.AdapterMainNews;
import com.eldarex.utilities.CustomWebAds;
import com.eldarex.utilities.Field;
import com.eldarex.utilities.Utility;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends PortalTest {

	@Test
	public void frontPageRowsTakeTheirCellsAndThumbnailsLoad() throws Exception {
		MainActivity main = openMain().get();
		ListView list = newsList(main);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The pull header, ten news, the loading row.
		assertEquals(12, rows.getCount());
		// Row 1 is the large first item, with no date view in its layout; row 2 holds text only
		// plus a date line; row 3 has a thumbnail and shows the category in its date field.
		View big = rows.getView(1, null, list);
		assertEquals("El equipo local gana la final del torneo", text(big, R.id.textViewTitle));
		assertNull(big.findViewById(R.id.textViewDate));
		View textOnly = rows.getView(2, null, list);
		assertEquals("El servicio de autobuses amplía su horario nocturno a partir del lunes.", text(textOnly, R.id.textViewText));
		assertTrue(text(textOnly, R.id.textViewDate).startsWith("16 diciembre 2026"));
		View image = rows.getView(3, null, list);
		assertEquals("Cultura", text(image, R.id.textViewDate));
		// The progress view spins until the thumbnail is set and then becomes invisible, as
		// ImageDownloader does with a progress view kept in the image's tag.
		ImageView thumb = image.findViewById(R.id.imageViewControl);
		ImageView progress = image.findViewById(R.id.progressBar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertNotNull(progress.getAnimation());
		waitFor(() -> showsImage(thumb));
		assertEquals(View.INVISIBLE, progress.getVisibility());
		// Row 11, after the ten news, is the loading row.
		assertNotNull(((ViewGroup) rows.getView(11, null, list)).findViewById(R.id.mainLayout));
	}

	@Test
	public void pullPastTheHeaderReloadsAndAShortPullDoesNot() throws Exception {
		MainActivity main = openMain().get();
		PullToRefreshListView pull = main.findViewById(R.id.listView);
		// Dropping the first item lets a reload show itself by bringing the count back to 10.
		AdapterMainNews adapter = news(main);
		adapter.fields.remove(0);
		TextView label = pull.findViewById(R.id.pull_to_refresh_text);

		// The header opens by half the travel from 10, so 25 at 60, which the test expects to stay
		// under the label's height, giving the pull label.
		drag(pull, 10, 40, 60);
		assertEquals("Desliza hacia abajo para actualizar…", label.getText().toString());
		// Releasing below the threshold resets the header to 0 and hides the label; the count
		// stays 9, so nothing reloaded.
		release(pull, 60);
		assertEquals(View.GONE, label.getVisibility());
		waitFor(() -> true);
		assertEquals(9, adapter.fields.size());

		// At 300 the header is (300 - 10) / 2 = 145, at least the label's height, so the release
		// label shows; releasing starts the refresh and holds the header open until the reload
		// ends and hides it.
		drag(pull, 10, 40, 60, 300);
		assertEquals("Suelta para actualizar…", label.getText().toString());
		release(pull, 300);
		assertEquals("Actualizando…", label.getText().toString());
		assertEquals(View.VISIBLE, label.getVisibility());
		waitFor(() -> label.getVisibility() == View.GONE);
		assertEquals(10, adapter.fields.size());
		// The reload replaces the list with the front page's first page, so the dropped item is
		// back on top.
		assertEquals("El equipo local gana la final del torneo", adapter.fields.get(0).title);
		assertEquals(View.GONE, label.getVisibility());
	}

	@Test
	public void reachingTheLastRowAppendsTheNextPage() throws Exception {
		MainActivity main = openMain().get();
		AdapterMainNews adapter = news(main);
		// Selecting row 11, the loading row, appends the next page: item 9 ends the first page,
		// item 10 starts the second, and rightfields grows to 20 along with fields.
		newsList(main).setSelection(11);
		waitFor(() -> adapter.fields.size() == 20);
		assertEquals("Maratón reúne a cinco mil corredores", adapter.fields.get(9).title);
		assertEquals("Premian a escritora por su primera novela", adapter.fields.get(10).title);
		assertEquals(20, adapter.rightfields.size());
	}

	@Test
	public void sectionsPanelChoosesACategoryAndBackAndMenuKeysStep() throws Exception {
		// As on a device, the list is first laid out in touch mode, with the pull header on top.
		new Instrumentation().setInTouchMode(true);
		MainActivity main = openMain().get();
		// The footer frame opens the sections panel; row 1 is the "SECCIONES" header and row 3 the
		// Deportes category, whose image loads like a news thumbnail.
		touch(main.findViewById(R.id.layoutFooterFrame));
		assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayoutSections).getVisibility());
		ListView sections = main.findViewById(R.id.listViewSections);
		assertEquals(6, sections.getAdapter().getCount());
		assertEquals("SECCIONES", text(sections.getAdapter().getView(1, null, sections), R.id.textViewTitle));
		View sports = sections.getAdapter().getView(3, null, sections);
		assertEquals("Deportes", text(sports, R.id.textViewTitle));
		ImageView latest = sports.findViewById(R.id.imageViewControl);
		waitFor(() -> showsImage(latest));

		// After 100 ms of main-looper time the header shows the chosen category, and the list then
		// holds only its six items.
		sections.performItemClick(sports, 3, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TextView header = main.findViewById(R.id.textViewHeader);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("Deportes", header.getText().toString());
		AdapterMainNews adapter = news(main);
		waitFor(() -> adapter.fields.size() == 6);
		for (Field f : adapter.fields)
			assertEquals("Deportes", f.category);
		// All six are loaded, so no loading row follows them.
		assertEquals(6, adapter.getCount());

		// With the footer open, the first back keeps category "2"; the second returns to the front
		// page, identity "0", which reloads ten items plus the loading row; the third moves the
		// task to the back.
		touch(main.findViewById(R.id.layoutFooterFrame));
		back(main);
		assertEquals("2", main.selectCategory.identity);
		back(main);
		assertEquals("0", main.selectCategory.identity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.header).getVisibility());
		waitFor(() -> adapter.fields.size() == 10 && adapter.getCount() == 11);
		back(main);
		assertTrue(shadowOf(main).isTaskMovedToBack());

		// The menu key flips isfooterOpen, whatever its starting value.
		boolean footerOpen = main.isfooterOpen;
		pressMenu(main);
		assertEquals(!footerOpen, main.isfooterOpen);
		pressMenu(main);
		assertEquals(footerOpen, main.isfooterOpen);
	}

	@Test
	public void initialAdShowsInThePopupOnlyWhileResumedAndCloses() throws Exception {
		// After a second of main-looper time the initial ad page is loaded through
		// loadDataWithBaseURL.
		ActivityController<MainActivity> controller = openMain();
		WebView ad = adWebView(controller.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> shadowOf(ad).getLastLoadDataWithBaseURL() != null);
		// The page is given as it is, so its percent signs stay.
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("<div style=\"width:100%\">Anuncio de prueba: init"));
		// The interval of config.json.php is kept in seconds.
		assertEquals("60", Utility.getSharedPreference(controller.get(), Utility.PREF_ADS_INTERVAL));

		// While paused, a finished ad page shows no popup; after resume the same callback shows
		// it, and the close image dismisses it.
		controller.pause();
		shadowOf(ad).getWebViewClient().onPageFinished(ad, null);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		controller.resume();
		shadowOf(ad).getWebViewClient().onPageFinished(ad, null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		touch(popup.getContentView().findViewById(R.id.imageViewCerrar));
		assertFalse(popup.isShowing());
	}

	@Test
	public void aStoredCompleteStatusSkipsTheInitialAd() {
		// As read back from storage after a restart: an equal string, not the same object.
		Utility.setSharedPreference(RuntimeEnvironment.getApplication(), Utility.PREF_ADS_INITIAL_STATUS,
				new String(Utility.PREF_ADS_STATUS_COMPLETE));
		// With the status already complete, the last-ad time still reads "-" after a second.
		MainActivity main = openMain().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("-", Utility.getSharedPreference(main, Utility.PREF_ADS_CURRENTDATE));
	}

	@Test
	public void randomAdIsFetchedOnceTheIntervalHasPassed() throws Exception {
		MainActivity main = openMain().get();
		WebView ad = adWebView(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> shadowOf(ad).getLastLoadDataWithBaseURL() != null);
		// Setting the last ad 61 s back puts it past the 60 s interval; the loop idles the main
		// looper until the page is no longer the initial ad, giving up after 30 s, time for at
		// least one timer check.
		long lastAd = System.currentTimeMillis() - 61000;
		Utility.setSharedPreference(main, Utility.PREF_ADS_CURRENTDATE, String.valueOf(lastAd));
		// The timer looks every 20 s.
		long deadline = System.currentTimeMillis() + 30000;
		while (shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("init") && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		String page = shadowOf(ad).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("Anuncio de prueba: full") || page.contains("Anuncio de prueba: footer"));
		// A full or footer ad replaces it and the stored last-ad time moves forward.
		assertTrue(Long.parseLong(Utility.getSharedPreference(main, Utility.PREF_ADS_CURRENTDATE)) > lastAd);
	}

	static WebView adWebView(MainActivity main) throws Exception {
		// Reads CustomWebAds' private webView field by reflection from the activity's ads object.
		java.lang.reflect.Field webView = CustomWebAds.class.getDeclaredField("webView");
		webView.setAccessible(true);
		return (WebView) webView.get(main.ads);
	}

	static void back(MainActivity main) {
		// A down and then an up, so the activity sees a complete back press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static void drag(View view, float... ys) {
		// A down at ys[0], then one move for each later value, 10 ms apart, all at x 50; no up is
		// sent, so release ends the gesture.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
	}

	static void release(View view, float y) {
		// The up is stamped 100 ms after the down's start time.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, y, 0));
	}

	/**
	 * Text of the TextView with the given id inside a row.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
