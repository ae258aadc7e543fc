package com.eldarex.photonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarex.listview.PullToRefreshBase;
import com.eldarex.listview.PullToRefreshListView;
import com.eldarex.utilities.AdapterMainNews;

import org.junit.Test;

public class MainActivityTest extends PortalTest {

	@Test
	public void frontPageRowsTakeTheirCellsAndThumbnailsLoad() throws Exception {
		MainActivity main = openMain();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The pull header, ten news, the loading row.
		assertEquals(12, rows.getCount());
		View big = rows.getView(1, null, list);
		assertEquals("El equipo local gana la final del torneo", text(big, R.id.textViewTitle));
		assertNull(big.findViewById(R.id.textViewDate));
		View textOnly = rows.getView(2, null, list);
		assertEquals("El servicio de autobuses amplía su horario nocturno a partir del lunes.", text(textOnly, R.id.textViewText));
		assertTrue(text(textOnly, R.id.textViewDate).startsWith("16 diciembre 2026"));
		View image = rows.getView(3, null, list);
		assertEquals("Cultura", text(image, R.id.textViewDate));
		ImageView thumb = image.findViewById(R.id.imageViewControl);
		ImageView progress = image.findViewById(R.id.progressBar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertNotNull(progress.getAnimation());
		waitFor(() -> thumb.getDrawable() != null);
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertNotNull(((ViewGroup) rows.getView(11, null, list)).findViewById(R.id.mainLayout));
	}

	@Test
	public void pullPastTheHeaderReloadsAndAShortPullDoesNot() throws Exception {
		MainActivity main = openMain();
		PullToRefreshListView pull = main.findViewById(R.id.listView);
		AdapterMainNews adapter = (AdapterMainNews) ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		adapter.fields.remove(0);
		TextView label = pull.findViewById(R.id.pull_to_refresh_text);

		drag(pull, 10, 40, 60);
		assertEquals("Desliza hacia abajo para actualizar…", label.getText().toString());
		release(pull, 60);
		assertEquals(PullToRefreshBase.State.RESET, pull.getState());
		waitFor(() -> true);
		assertEquals(9, adapter.fields.size());

		drag(pull, 10, 40, 60, 300);
		assertEquals("Suelta para actualizar…", label.getText().toString());
		release(pull, 300);
		assertEquals("Actualizando…", label.getText().toString());
		assertEquals(View.VISIBLE, label.getVisibility());
		waitFor(() -> pull.getState() == PullToRefreshBase.State.RESET);
		assertEquals(10, adapter.fields.size());
		assertEquals("El equipo local gana la final del torneo", adapter.fields.get(0).title);
		assertEquals(View.GONE, label.getVisibility());
	}

	@Test
	public void reachingTheLastRowAppendsTheNextPage() throws Exception {
		MainActivity main = openMain();
		PullToRefreshListView pull = main.findViewById(R.id.listView);
		AdapterMainNews adapter = (AdapterMainNews) ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		pull.getRefreshableView().setSelection(11);
		waitFor(() -> adapter.fields.size() == 20);
		assertEquals("Maratón reúne a cinco mil corredores", adapter.fields.get(9).title);
		assertEquals("Premian a escritora por su primera novela", adapter.fields.get(10).title);
		assertEquals(20, adapter.rightfields.size());
	}

	static void drag(View view, float... ys) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
	}

	static void release(View view, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, y, 0));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
