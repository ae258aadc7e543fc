package com.eldarex.photonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.eldarex.utilities.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchActivityTest extends PortalTest {

	static SearchActivity openSearch() {
		MainActivity main = openMain().get();
		touch(main.findViewById(R.id.botonacercade));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	/** Types into the search box, the list's first row, and presses the keyboard's action. */
	static void search(SearchActivity activity, String text) {
		ListView list = activity.findViewById(R.id.listView);
		EditText box = list.getAdapter().getView(0, null, list).findViewById(R.id.searchText);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchListsMatchesUnderTheBoxAndOpensOne() throws Exception {
		SearchActivity activity = openSearch();
		ListView list = activity.findViewById(R.id.listView);
		search(activity, "p");
		assertFalse(activity.download);
		assertEquals("", activity.searchText);

		search(activity, "PUENTE");
		waitFor(() -> activity.download && list.getAdapter().getCount() == 2);
		assertEquals("Inauguran el nuevo puente sobre el río",
				MainActivityTest.text(list.getAdapter().getView(1, null, list), R.id.textViewTitle));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutMessge).getVisibility());
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("121", ((Field) detail.getParcelableExtra("Field")).identity);

		// Turning the screen keeps the rows and what a tap on them opens.
		Bundle state = new Bundle();
		activity.onSaveInstanceState(state);
		SearchActivity turned = Robolectric.buildActivity(SearchActivity.class, activity.getIntent()).setup(state).get();
		ListView rows = turned.findViewById(R.id.listView);
		assertEquals(2, rows.getAdapter().getCount());
		rows.performItemClick(null, 1, 0);
		assertEquals("121", ((Field) shadowOf(turned).getNextStartedActivity().getParcelableExtra("Field")).identity);

		search(activity, "ningunacoincidencia");
		waitFor(() -> activity.download);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMessge).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, list.getAdapter().getItemViewType(0));
	}

	@Test
	public void serverFailureOffersRetryOfTheSameSearch() throws Exception {
		SearchActivity activity = openSearch();
		stopPortal();
		search(activity, "puente");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		startPortal();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView list = activity.findViewById(R.id.listView);
		waitFor(() -> activity.download && list.getAdapter().getCount() == 2);
		assertEquals("puente", activity.searchText);
	}
}
