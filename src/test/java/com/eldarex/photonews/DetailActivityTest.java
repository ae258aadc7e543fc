/*
 * Robolectric tests of the news detail screen, each starting it from the intent that a tap on the
 * front page's third news row produces, as tapFrontPageRow and openDetail build it. They check the
 * page load and its loading spinner, link and error handling, the share bar's toggles and sharing,
 * the favourite star against the database, and the text-zoom buttons. The favourites helper reads
 * the saved rows straight from DataBaseManager, so star assertions see what the activity stored.
 */
package com.eldarex.photonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.eldarex.utilities.CustomWebView;
import com.eldarex.utilities.DataBaseManager;
import com.eldarex.utilities.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailActivityTest extends PortalTest {

	/** DetailActivity as a tap on the front page's third news row opens it. */
	static Intent tapFrontPageRow(float x) {
		// Position 3 counts the pull header at position 0, so it is the third news row; the down
		// event first gives the activity the tap's x, then the click follows.
		MainActivity main = openMain().get();
		ListView list = newsList(main);
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
		list.performItemClick(null, 3, 0);
		return shadowOf(main).getNextStartedActivity();
	}

	static DetailActivity openDetail() {
		// x 10 is near the row's left edge, unlike the tap at 300 in the first test.
		return Robolectric.buildActivity(DetailActivity.class, tapFrontPageRow(10)).setup().get();
	}

	@Test
	public void tappedRowLoadsItsPageAndLinksOpenTheBrowser() {
		// A tap on the right half of a one-item row opens that row's item.
		Intent intent = tapFrontPageRow(300);
		// The intent names DetailActivity and carries the tapped item as "Field" and the front
		// page's category, identity "0", as "Category".
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		Field item = intent.getParcelableExtra("Field");
		assertEquals("Abre la gran exposición de fotografía", item.title);
		assertEquals("0", ((Field) intent.getParcelableExtra("Category")).identity);

		// The first load is the API page for the item, not its link; the link itself is only
		// loaded on retry.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		WebView web = detail.findViewById(R.id.webView);
		assertEquals("http://portal.example/app.wp.api/single.html.php?id=123&width=320&device=android",
				shadowOf(web).getLastLoadedUrl());
		// Until onPageFinished the spinner shows and the WebView is hidden; the call swaps them
		// and shows the header.
		View loading = ((ViewGroup) detail.findViewById(R.id.layoutloading)).getChildAt(0);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(View.INVISIBLE, web.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.INVISIBLE, loading.getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.header).getVisibility());

		// Returning true keeps the WebView from loading the tapped link itself; the activity
		// starts an ACTION_VIEW intent for it instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/otra"));
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.example/otra", browser.getDataString());

		// The back button finishes the activity rather than starting another one.
		touch(detail.findViewById(R.id.botonBack));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void loadErrorOffersRetryAndCancel() {
		DetailActivity detail = openDetail();
		WebView web = detail.findViewById(R.id.webView);
		// A load error opens a dialog; its positive button retries with the item's own link, and
		// the click is handled through the main looper, hence the idle before the check.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "error", shadowOf(web).getLastLoadedUrl());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://portal.example/?p=123", shadowOf(web).getLastLoadedUrl());

		// A second error, now on the link, answered with the negative button finishes the
		// activity.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "error", shadowOf(web).getLastLoadedUrl());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void shareBarFollowsButtonMenuKeyAndScrollingAndShares() {
		DetailActivity detail = openDetail();
		View bar = detail.findViewById(R.id.layoutShare);
		// The bar starts hidden; the share button opens it and the menu key closes it again.
		assertEquals(View.INVISIBLE, bar.getVisibility());
		touch(detail.findViewById(R.id.botonshare));
		assertEquals(View.VISIBLE, bar.getVisibility());
		pressMenu(detail);
		assertEquals(View.INVISIBLE, bar.getVisibility());

		// The bar follows the scroll offset that CustomWebView reports: scrolled down to 50 it
		// stays hidden, back up to 10 it shows, down to 30 it hides.
		CustomWebView web = detail.findViewById(R.id.webView);
		web.scrollTo(0, 50);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		web.scrollTo(0, 10);
		assertEquals(View.VISIBLE, bar.getVisibility());
		web.scrollTo(0, 30);
		assertEquals(View.INVISIBLE, bar.getVisibility());

		// The bar has its own share button under the same id; with the bar open, tapping it starts
		// a chooser whose text holds the title and the link, and closes the bar.
		touch(detail.findViewById(R.id.botonshare));
		touch(bar.findViewById(R.id.botonshare));
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Abre la gran exposición de fotografía") && text.contains("http://portal.example/?p=123"));
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	@Test
	public void starSavesAndRemovesTheFavouriteAndReopeningShowsIt() {
		// Starring saves the item, shows a toast, swaps in the filled star and closes the bar;
		// favourites() then counts one row.
		DetailActivity detail = openDetail();
		View bar = detail.findViewById(R.id.layoutShare);
		ImageView star = bar.findViewById(R.id.botonfavorito);
		touch(detail.findViewById(R.id.botonshare));
		touch(star);
		assertEquals("La noticia fue guardada en tus Favoritos exitosamente.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.estrellado, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals(1, favourites());
		assertEquals(View.INVISIBLE, bar.getVisibility());

		// A new detail screen for the same item reads the saved state, so its star starts filled;
		// starring again deletes the row and shows the empty star, and reopening the bar keeps
		// that drawable.
		DetailActivity again = openDetail();
		ImageView star2 = again.findViewById(R.id.layoutShare).findViewById(R.id.botonfavorito);
		assertEquals(R.drawable.estrellado, shadowOf(star2.getDrawable()).getCreatedFromResId());
		touch(again.findViewById(R.id.botonshare));
		touch(star2);
		assertEquals("La noticia fue eliminada de tus Favoritos exitosamente.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, favourites());
		assertEquals(R.drawable.estrellaroj, shadowOf(star2.getDrawable()).getCreatedFromResId());
		touch(again.findViewById(R.id.botonshare));
		assertEquals(R.drawable.estrellaroj, shadowOf(star2.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void fontButtonsStepTheTextZoomWithinBoundsOnlyWhileTheBarIsOpen() {
		DetailActivity detail = openDetail();
		WebView web = detail.findViewById(R.id.webView);
		View bigger = detail.findViewById(R.id.botongrande);
		View smaller = detail.findViewById(R.id.botonpequeno);
		// Before the bar opens, the bigger button leaves the zoom at 100.
		touch(bigger);
		assertEquals(100, web.getSettings().getTextZoom());
		touch(detail.findViewById(R.id.botonshare));
		// Each step is 2 points: 100 to 102, then two smaller steps down to 98; the default font
		// size reads 16.
		touch(bigger);
		assertEquals(102, web.getSettings().getTextZoom());
		assertEquals(16, web.getSettings().getDefaultFontSize());
		touch(smaller);
		touch(smaller);
		assertEquals(98, web.getSettings().getTextZoom());
		// From 98, sixty steps would reach 218 without a limit, so ending at 202 shows the zoom
		// stops at an upper bound.
		for (int i = 0; i < 60; i++)
			touch(bigger);
		assertEquals(202, web.getSettings().getTextZoom());
	}

	/**
	 * Counts the favourites rows through a fresh DataBaseManager, closing the cursor and the
	 * database so no handle stays open between calls.
	 */
	static int favourites() {
		DataBaseManager db = new DataBaseManager(RuntimeEnvironment.getApplication(), 1);
		Cursor c = db.selectAllFavorites();
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}
}
