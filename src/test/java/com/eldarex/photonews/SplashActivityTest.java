package com.eldarex.photonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.eldarex.utilities.Field;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;


public class SplashActivityTest extends PortalTest {

	@Test
	public void launchEmptiesCacheDownloadsAndOpensMainAfterFourSeconds() throws Exception {
		File old = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "old");
		assertTrue(old.createNewFile());
		long start = System.currentTimeMillis();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertFalse(old.exists());

		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue(System.currentTimeMillis() - start >= 4000);
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ArrayList<Field> categories = main.getParcelableArrayListExtra("Categories");
		assertEquals("PORTADA", categories.get(0).title);
		assertEquals("SECCIONES", categories.get(1).title);
		assertEquals("Nacionales", categories.get(2).title);
		assertEquals("7", categories.get(2).count);
		assertEquals(6, categories.size());
		ArrayList<Field> news = main.getParcelableArrayListExtra("Fields");
		assertEquals(10, news.size());
		// The newest post has no image, so the first one with an image leads the front page.
		assertEquals("El equipo local gana la final del torneo", news.get(0).title);
		assertEquals("Nuevo horario para el transporte público", news.get(1).title);
		// The thumbnails of the two categories whose newest post has an image are in the cache.
		assertEquals(2, splash.getCacheDir().list().length);
	}

	@Test
	public void backDuringTheSplashOpensNothingLater() throws Exception {
		// The splash's download and timer are held until Back has been pressed.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onBackPressed();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).peekNextStartedActivity());

		stopPortal();
		SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
		offline.onBackPressed();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void serverDownShowsDialogAndRetryDownloadsAgain() throws Exception {
		stopPortal();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reintentar", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancelar", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		startPortal();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertNotNull(shadowOf(splash).getNextStartedActivity().getParcelableArrayListExtra("Fields"));
	}
}
