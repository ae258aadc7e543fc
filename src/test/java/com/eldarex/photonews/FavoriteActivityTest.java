/*
 * One Robolectric test of the favourites screen: two front-page items are saved through
 * CustomShare, the screen is opened from the main screen's favourites button, and its list is
 * checked for order, row content, opening a detail and deleting. Deleting both rows shows the
 * empty message in place of the list.
 */
package com.eldarex.photonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.eldarex.utilities.CustomShare;
import com.eldarex.utilities.Field;
import com.eldarex.utilities.Utility;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FavoriteActivityTest extends PortalTest {

	@Test
	public void listsOpensAndDeletesSavedItemsUntilTheEmptyMessage() {
		MainActivity main = openMain().get();
		// DownloadNews("0") fetches the front page's items on the test thread; the first two are
		// saved in that order.
		ArrayList<Field> news = Utility.DownloadNews("0");
		new CustomShare(main, news.get(0)).Favorite();
		new CustomShare(main, news.get(1)).Favorite();
		touch(main.findViewById(R.id.buttonfavorito));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FavoriteActivity.class.getName(), intent.getComponent().getClassName());
		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();

		// This list has no pull header, so positions start at 0 and row 1 is the second saved
		// item, whose text matches the front page's text-only row.
		ListView list = favorites.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewControl));
		assertEquals("El servicio de autobuses amplía su horario nocturno a partir del lunes.",
				MainActivityTest.text(list.getAdapter().getView(1, null, list), R.id.textViewText));

		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(favorites).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Nuevo horario para el transporte público", ((Field) detail.getParcelableExtra("Field")).title);

		// The edit button turns red and reveals each row's delete area.
		ImageView edit = favorites.findViewById(R.id.botonDeleteFavorites);
		touch(edit);
		assertEquals(R.drawable.editaroj, shadowOf(edit.getDrawable()).getCreatedFromResId());
		assertEquals(android.view.View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.layoutDelete).getVisibility());

		// Each delete removes one row with a toast; the empty message stays hidden until the last
		// row goes, then replaces the list.
		touch(list.getAdapter().getView(0, null, list).findViewById(R.id.layoutDelete));
		assertEquals("La noticia fue eliminada de tus Favoritos exitosamente.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(android.view.View.INVISIBLE, favorites.findViewById(R.id.layoutMessge).getVisibility());
		touch(list.getAdapter().getView(0, null, list).findViewById(R.id.layoutDelete));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(android.view.View.VISIBLE, favorites.findViewById(R.id.layoutMessge).getVisibility());
		assertEquals(android.view.View.INVISIBLE, list.getVisibility());
	}
}
