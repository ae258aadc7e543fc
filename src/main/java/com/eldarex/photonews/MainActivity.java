/*
 * Shows a news list for one category, with a sliding sections list for picking categories and a
 * footer that hides while scrolling down and returns on scrolling up. News and categories arrive
 * as intent extras; without news the activity finishes and launches the splash screen instead.
 * Picking a category or pulling to refresh starts GetDataTask, which replaces the news list in
 * place, and reaching the bottom starts GetMoreDataTask, which appends items older than the last
 * one's timestamp. Both tasks share the busy flag, which blocks further paging until they finish.
 * Organize keeps rightfields padded to the length of fields, and touchx, recorded for every touch,
 * lets a tap on the right half of a row open the right-hand item.
 */
package com.eldarex.photonews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarex.listview.PullToRefreshBase;
import com.eldarex.listview.PullToRefreshListView;
import com.eldarex.utilities.AdapterMainNews;
import com.eldarex.utilities.AdapterSections;
import com.eldarex.utilities.CustomActivityIndicator;
import com.eldarex.utilities.CustomWebAds;
import com.eldarex.utilities.Field;
import com.eldarex.utilities.Utility;

import java.util.ArrayList;

public class MainActivity extends Activity {

	private PullToRefreshListView listView;
	private ListView listSlide;
	/**
	 * News shown in the list, the same list object handed to adapterMainNews; GetDataTask clears
	 * and refills it, GetMoreDataTask appends to it, and its last element's timestamp keys the
	 * next page.
	 */
	private ArrayList<Field> fields;
	/**
	 * Index 0 is the default category, used at start-up and when the back key leaves another
	 * category.
	 */
	private ArrayList<Field> categories;
	/**
	 * Right-hand items for each row; Organize appends "-" placeholders, and a "-" entry means the
	 * row has no right-hand item to open.
	 */
	ArrayList<Field> rightfields;
	private AdapterMainNews adapterMainNews;
	private AdapterSections adapterSections;
	/**
	 * Image of the first news row's cell, remembered so the backdrop can still copy its drawable
	 * when the first visible child has no such image.
	 */
	private ImageView imageViewBigCell;
	/**
	 * Assigned only inside the list's onScroll, from the view whose id is imageViewBigCell.
	 */
	private ImageView imageViewBackEffect;
	private Activity activity;
	/**
	 * Set true in a task's constructor and false when it completes on the UI thread; while true,
	 * reaching the end of the list starts no new page load.
	 */
	private boolean busy = false;
	RelativeLayout footerFrame;
	/**
	 * Position and pixel offset of the first visible row at the previous scroll event, compared
	 * with the current ones to tell scroll direction.
	 */
	int lvLastPosition = 0;
	int lvLastOffset = 0;
	boolean userScroll = false; // Flag to check user scrolling
	/**
	 * Starts true because the footer is shown at launch; onCreate closes it one second later.
	 */
	boolean isfooterOpen = true;
	/**
	 * Horizontal coordinate of the most recent touch anywhere in the activity, read by the news
	 * list's click handler.
	 */
	int touchx = 0;
	private TextView textViewHeader;
	private ImageView header;
	private ImageView buttonInfo;
	private ImageView buttonFav;
	private View sectionsView;
	private boolean sectionsOpen;
	private View activityIndicator;
	/**
	 * Category whose news is shown; identity "0" marks the default category, which shows the
	 * header image instead of a text title.
	 */
	Field selectCategory;
	/**
	 * Size of fields just before the last successful append, used as the start index for Organize.
	 */
	int lastCount = 0;
	CustomWebAds ads;
	int RandomPosition = 3;
	int typeb = 0;
	int typec = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transicion de activity
		overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);

		setContentView(R.layout.activity_main);

		activity = this;
		// Obtenemos los parametros de las activity
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Noticias
			fields = extras.getParcelableArrayList("Fields");
			// Categorias
			categories = extras.getParcelableArrayList("Categories");
		}

		// Without news there is nothing to show, so the activity closes itself and hands over to
		// the splash screen.
		if (fields == null) {
			finish();
			Intent intent = new Intent(getApplicationContext(),
					SplashActivity.class);
			startActivityForResult(intent, 0);

		} else {
			// inicializamos el arreglo para no generar nulls
			rightfields = new ArrayList<Field>();
			textViewHeader = (TextView) findViewById(R.id.textViewHeader);
			header = (ImageView) findViewById(R.id.header);
			// The indicator is started once and kept hidden; setCategory makes it visible while a
			// category's news downloads.
			CustomActivityIndicator indicator = new CustomActivityIndicator(this);
			RelativeLayout l = (RelativeLayout) findViewById(R.id.layoutloading);
			l.addView(indicator.getIndicator());
			indicator.Start();
			activityIndicator = indicator.getIndicator();
			activityIndicator.setVisibility(View.INVISIBLE);
			// Runs before the list exists: with selectCategory still null, setCategory only
			// records the category and shows the header image, touching neither listView nor the
			// download task. The adapter built next needs selectCategory already set.
			setCategory(categories.get(0));
			// Footer setup comes before the slide list, whose delayed animation uses footerFrame,
			// and the news list before Organize, which writes into adapterMainNews.
			initializeFooter();
			initializeNewsList();
			initializeSlideList();
			initializeButtons();
			Organize(0);
			ads = Utility.getCustomWebAdsInstance(this);
			// Collapse Footer
			Handler h = new Handler();
			// ads is assigned before this runs, so the delayed runnable can request ads one second
			// after start-up, together with collapsing the footer.
			h.postDelayed(new Runnable() {
				public void run() {
					// Cerramos el footer y cargamos los ads
					CloseFooter();
					ads.RequestInitialAds();
				}
			}, 1000);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save UI state changes to the savedInstanceState.
		savedInstanceState.putParcelableArrayList("Fields", fields);
		savedInstanceState.putParcelableArrayList("Categories", categories);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
		// Restore state members from saved instance
		fields = savedInstanceState.getParcelableArrayList("Fields");
		categories = savedInstanceState.getParcelableArrayList("Categories");
	}

	@Override
	public void onPause() {
		super.onPause();
		// ads stays null when onCreate redirected to the splash screen, so the timer calls are
		// guarded.
		if (ads != null)
			ads.StopTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ads != null)
			ads.resumeTimer();
	}

	/**
	 * Appends one "-" placeholder per index from fromIndex to the end of fields. Example: with 10
	 * news and rightfields empty, Organize(0) adds 10 entries; after 5 more news with lastCount
	 * 10, Organize(10) adds 5, keeping both lists at 15.
	 */
	private void Organize(int fromIndex) {
		// Rellena rightfields con campos vacios ("-") desde fromIndex
		for (int x = fromIndex; x < fields.size(); x++) {
			Field fill = new Field();
			fill.identity = "-";
			rightfields.add(fill);
		}
		adapterMainNews.rightfields = rightfields;
	}

	/**
	 * The first call only records the category. Later calls act only when the identity differs:
	 * they switch the header, hide the list behind the loading indicator and download the new
	 * category's news; choosing the shown category again does nothing.
	 */
	private void setCategory(Field category) {
		if (selectCategory == null) {
			selectCategory = category;
			textViewHeader.setVisibility(View.INVISIBLE);
			header.setVisibility(View.VISIBLE);
		} else {
			if (!category.identity.equals(selectCategory.identity)) {
				selectCategory = category;

				if (category.identity.equals("0")) {
					textViewHeader.setVisibility(View.INVISIBLE);
					header.setVisibility(View.VISIBLE);

				} else {
					textViewHeader.setVisibility(View.VISIBLE);
					header.setVisibility(View.INVISIBLE);
					textViewHeader.setText(category.title);
					Typeface titleFont = Typeface.createFromAsset(
							activity.getAssets(), "fonts/TCM.TTF");
					textViewHeader.setTypeface(titleFont);
					textViewHeader.setTextSize(28);

				}

				// The list stays hidden and the indicator visible until GetDataTask's update makes
				// them swap back.
				listView.setVisibility(View.INVISIBLE);
				activityIndicator.setVisibility(View.VISIBLE);
				// Unset until the list has scrolled a news row to the top.
				if (imageViewBigCell != null)
					imageViewBigCell.setImageDrawable(null);
				imageViewBackEffect.setImageDrawable(null);
				new GetDataTask(activity).execute();

			}
		}

	}

	private void initializeNewsList() {

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapterMainNews = new AdapterMainNews(this, fields, selectCategory);
		listView.setAdapter(adapterMainNews);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only finger-driven scrolling sets userScroll and
				// can move the footer; flings and idle clear it.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					userScroll = true;
				} else {
					userScroll = false;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Read its position (top of the screen)
				int position = firstVisibleItem;

				// Read its position (top of the screen) ... or if no children,
				// then 0
				int offset;
				// The first child's top is zero or negative when partly scrolled off, so its
				// absolute value is how far it has moved up.
				View v = view.getChildAt(0);
				if (v == null) {
					offset = 0;
				} else {
					offset = Math.abs(v.getTop());
				}

				// Only while the header (position 0) or first news row (position 1) is at the top:
				// the backdrop copies the first child's image; at position 1 the backdrop shows
				// and the cell image hides, at 0 the reverse.
				if (position <= 1) {
					imageViewBackEffect = (ImageView) findViewById(R.id.imageViewBigCell);
					imageViewBackEffect.setVisibility(View.INVISIBLE);

					ImageView imgcell = v != null ? (ImageView) v
							.findViewById(R.id.imageViewControl) : null;

					// When the first child has no imageViewControl, the remembered cell image is
					// reused so the backdrop still gets a drawable.
					if (imgcell != null) {
						imageViewBigCell = imgcell;

					} else {
						if (imageViewBigCell != null) {
							imgcell = imageViewBigCell;
						}
					}

					if (imgcell != null && v != null) {
						imageViewBackEffect.setImageDrawable(imgcell
								.getDrawable());

						if (position == 1) {
							imageViewBackEffect.setVisibility(View.VISIBLE);
							imgcell.setVisibility(View.INVISIBLE);

						} else if (position < 1) {
							imageViewBackEffect.setVisibility(View.INVISIBLE);
							imgcell.setVisibility(View.VISIBLE);
						}
					}
				}

				// Direction counts only for finger scrolling. Example: last position 2 offset 40,
				// now position 2 offset 45, a difference of 5 above 3, so the list moved down and
				// the footer closes; offset changes of 3 px or less within the same row are
				// ignored.
				if (userScroll) {
					if (isfooterOpen) {
						if (lvLastPosition < position
								|| (lvLastPosition == position && lvLastOffset < offset && Math
										.abs(lvLastOffset - offset) > 3)) {
							// The list is getting advance down, close the footer
							Log.w("Scroll List - current", "[UP] Pos="
									+ String.valueOf(position) + " ; Off="
									+ String.valueOf(offset));
							Log.w("Scroll List - Last", "[UP] Pos="
									+ String.valueOf(lvLastPosition) + " ; Off="
									+ String.valueOf(lvLastOffset));
							CloseFooter();
						}
					} else {
						if (lvLastPosition > position
								|| (lvLastPosition == position && lvLastOffset > offset && Math
										.abs(lvLastOffset - offset) > 3)) {
							// The list is getting back up, open the footer
							Log.w("Scroll List - current", "[DOWN] Pos="
									+ String.valueOf(position) + " ; Off="
									+ String.valueOf(offset));
							Log.w("Scroll List - Last", "[DOWN] Pos="
									+ String.valueOf(lvLastPosition) + " ; Off="
									+ String.valueOf(lvLastOffset));
							OpenFooter();
						}
					}
				}

				// Save the current position for the next scroll event
				lvLastPosition = position;
				lvLastOffset = offset;

				// Example: first visible 8 plus 4 visible equals 12 of 12 items, the bottom; if
				// the adapter still wants a loading row, items older than the last one's timestamp
				// are fetched. busy is set in the task's constructor, so later scroll events at
				// the bottom start no second request.
				if (!busy) {
					int lastItem = firstVisibleItem + visibleItemCount;
					if (lastItem == totalItemCount
							&& adapterMainNews.needIndicator()) {
						// actualiza con mas noticias
						GetMoreDataTask more = new GetMoreDataTask(
								activity,
								fields.get(fields.size() - 1).timestamp);
						more.execute();

					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The touch x is passed so the adapter can tell which half of the row was pressed.
				adapterMainNews.setSelectedPosition(position, touchx);

				// Obtenemos el Field seleccionado de la lista correspondiente
				// al lado que dio click el usuario
				// -1 aplica porque buscamos en el arreglo, ya que el header de
				// la lista es contado como una posicion
				// por ello lo restamos
				Field f = fields.get(position - 1);
				// Example: on a 1080 px wide screen a tap at x 700 is past 540, so the row's
				// right-hand item opens unless its entry is the "-" placeholder.
				if (rightfields.size() > 0 && touchx > Utility.GetDisplayMetrics(
						activity).widthPixels / 2) {
					// si el toque esta en la mitad derecha de la pantalla,
					// obtenemos el field derecho
					if (!rightfields.get(position - 1).identity.equals("-")) {
						f = rightfields.get(position - 1);

					}
				}

				Intent intent = new Intent(getApplicationContext(),
						DetailActivity.class);

				intent.putExtra("Field", f);
				intent.putExtra("Category", selectCategory);
				startActivityForResult(intent, 0);

				// The row highlight is cleared 100 ms later, after the detail screen has been
				// started.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						adapterMainNews.setSelectedPosition(0, 0);
					}
				}, 100);

			}
		});

		// Pulling down reloads the selected category; GetDataTask calls onRefreshComplete to end
		// the pull indicator.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask(activity).execute();
			}

		});
	}

	private void initializeFooter() {

		footerFrame = (RelativeLayout) findViewById(R.id.layoutFooterFrame);

		Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/TCM.TTF");
		TextView txt = (TextView) findViewById(R.id.textViewFooterFrame);
		txt.setTypeface(font);

		// Returning true for every event, including ACTION_DOWN, keeps the following ACTION_UP
		// coming here; press greys the footer, release restores it and toggles the sections list.
		footerFrame.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView img = (ImageView) findViewById(R.id.imageViewFooterFramebg);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					footerFrame.setBackgroundColor(Color.parseColor("#AAAAAA"));
					img.setVisibility(View.INVISIBLE);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					footerFrame.setBackgroundColor(Color.TRANSPARENT);
					img.setVisibility(View.VISIBLE);

					if (!sectionsOpen) {
						openSectionsView();
					} else {
						closeSectionsView();
					}
				}
				return true;
			}
		});
	}

	/**
	 * The footer is raised above the list before sliding up from its own height to 0; fill-after
	 * keeps it at the end position. The flag check stops repeated calls restarting the animation.
	 */
	private void OpenFooter() {
		if (!isfooterOpen) {
			footerFrame.bringToFront();

			isfooterOpen = true;
			TranslateAnimation ta = new TranslateAnimation(0, 0,
					footerFrame.getHeight(), 0);
			ta.setDuration(300);
			ta.setFillEnabled(true);
			ta.setFillAfter(true);
			footerFrame.startAnimation(ta);
		}
	}

	/**
	 * Slides the footer down by its own height. After 100 ms the list, and the sections view if
	 * open, are raised so they are drawn above the footer's area.
	 */
	private void CloseFooter() {
		if (isfooterOpen) {
			isfooterOpen = false;
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
					footerFrame.getHeight());
			ta.setDuration(300);
			ta.setFillEnabled(true);
			ta.setFillAfter(true);
			footerFrame.startAnimation(ta);

			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					if (sectionsOpen) {
						listView.bringToFront();
						sectionsView.bringToFront();
					} else {
						listView.bringToFront();
					}
				}
			}, 100);
		}

	}

	private void initializeSlideList() {

		sectionsView = findViewById(R.id.relativeLayoutSections);
		sectionsOpen = false;
		Handler h = new Handler();

		// Heights are zero until layout has run, so the animation is posted one second later, when
		// sectionsView has a measured height.
		h.postDelayed(new Runnable() {
			public void run() {
				// Animacion de movimiento del footer para mostrar secciones
				TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
						sectionsView.getHeight());
				ta.setDuration(400);
				ta.setFillEnabled(true);
				ta.setFillAfter(true);
				footerFrame.startAnimation(ta);
			}
		}, 1000);

		// Inicializamos el slide menu
		listSlide = (ListView) findViewById(R.id.listViewSections);
		adapterSections = new AdapterSections(this, categories);
		listSlide.setAdapter(adapterSections);
		listSlide.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				RelativeLayout l = (RelativeLayout) findViewById(R.id.relativeLayoutSectionHeader);
				// The section header shows once the first row has scrolled past the top, and hides
				// again when it returns.
				if (firstVisibleItem >= 1) {

					TextView t = (TextView) findViewById(R.id.textViewTitleSection);
					Typeface TitleFont = Typeface.createFromAsset(
							activity.getAssets(), "fonts/TCM.TTF");
					t.setTypeface(TitleFont);
					t.setTextSize(16);

					l.setVisibility(View.VISIBLE);
				} else {
					l.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		listSlide.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				adapterSections.setSelectedPosition(pos);

				Handler h = new Handler();
				// After a 100 ms delay that leaves the highlight visible, the sections close and
				// the chosen category loads; two seconds later the sections list scrolls back to
				// its top for the next opening.
				h.postDelayed(new Runnable() {
					public void run() {

						closeSectionsView();
						setCategory(categories.get(pos));

						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							public void run() {
								listSlide.setSelectionFromTop(0, 0);
							}
						}, 2000);
					}
				}, 100);

			}
		});

	}

	/**
	 * The footer closes first, then the sections view slides up from its own height and is raised
	 * above the other views.
	 */
	private void openSectionsView() {
		if (!sectionsOpen) {
			CloseFooter();

			sectionsView.setVisibility(View.VISIBLE);
			listSlide.setFocusable(true);
			sectionsOpen = true;

			TranslateAnimation ta = new TranslateAnimation(0, 0,
					sectionsView.getHeight(), 0);
			ta.setDuration(400);
			ta.setFillEnabled(true);
			ta.setFillAfter(true);
			sectionsView.startAnimation(ta);
			sectionsView.bringToFront();
		}
	}

	/**
	 * CloseFooter runs while sectionsOpen is still true, but its runnable reads the flag 100 ms
	 * later, after it is false, so only the list is raised. The list is raised again after 1 s,
	 * when the 400 ms slide has ended.
	 */
	private void closeSectionsView() {
		if (sectionsOpen) {
			CloseFooter();

			sectionsOpen = false;
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
					sectionsView.getHeight());
			ta.setDuration(400);
			ta.setFillEnabled(true);
			ta.setFillAfter(true);
			sectionsView.startAnimation(ta);

			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					listView.bringToFront();
				}
			}, 1000);

			adapterSections.setSelectedPosition(0);
		}
	}

	private void initializeButtons() {
		// Boton Info
		buttonInfo = (ImageView) findViewById(R.id.botonacercade);
		// Press greys the button; release turns it white and opens SearchActivity. Returning true
		// keeps the ACTION_UP events arriving.
		buttonInfo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					buttonInfo
							.setBackgroundColor(Color.parseColor("#AAAAAA"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					buttonInfo.setBackgroundColor(Color.parseColor("#FFFFFF"));

					Intent intent = new Intent(getApplicationContext(),
							SearchActivity.class);
					startActivityForResult(intent, 0);
				}
				return true;
			}
		});
		// Boton Favoritos
		buttonFav = (ImageView) findViewById(R.id.buttonfavorito);
		// Same press handling as the info button, but release opens FavoriteActivity.
		buttonFav.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					buttonFav.setBackgroundColor(Color.parseColor("#AAAAAA"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					buttonFav.setBackgroundColor(Color.parseColor("#FFFFFF"));
					Intent intent = new Intent(getApplicationContext(),
							FavoriteActivity.class);
					startActivityForResult(intent, 0);

				}
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key toggles the footer instead of showing a menu
		if (isfooterOpen) {
			CloseFooter();

		} else {
			OpenFooter();

		}

		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// This allows us to obtain the touch event of the user on the list,
		// saving in touchx the horizontal position of the screen that was tapped
		touchx = (int) ev.getX();
		// touchx is stored before the event is dispatched, so a click produced by this gesture
		// reads this touch's position.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Accion boton atras
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// Back closes the sections list first; on another category it returns to the default
			// one; only on the default category is the task moved to the background, and then the
			// key is still passed to super.
			if (sectionsOpen) {
				closeSectionsView();
				return true;
			} else {
				if (!selectCategory.identity.equals("0")) {
					setCategory(categories.get(0));
					return true;
				} else {
					moveTaskToBack(true);
				}

			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hilo que descarga las noticias de la categoria seleccionada.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		Activity activity;
		ArrayList<Field> f;

		/**
		 * busy is set on the constructing thread, before execute, so paging is blocked from the
		 * moment the task is created.
		 */
		public GetDataTask(Activity a) {
			busy = true;
			activity = a;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Uses selectCategory as it is when the background work runs.
			f = Utility.DownloadNews(selectCategory.identity);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// onPostExecute already runs on the UI thread, so this runnable runs at once; the list
			// update is posted to run later, which means onRefreshComplete and clearing busy
			// happen before the list contents change.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					listView.post(new Runnable() {
						@Override
						public void run() {
							// A failed download returns null and leaves both lists untouched, so the
							// previous news stays on screen. rightfields is cleared because
							// Organize(0) rebuilds it. The lists change on the UI thread, so the
							// list never lays out rows it was not told of.
							if (f != null) {
								rightfields.clear();
								fields.clear();
								fields.addAll(f);
							}
							// typeb and typec are reset to zero on every full reload.
							typeb = 0;
							typec = 0;
							Organize(0);

							adapterMainNews.fields = fields;
							adapterMainNews.rightfields = rightfields;
							adapterMainNews.selectCategory = selectCategory;
							// Re-attaching the adapter, with the lists and the new category, makes
							// the list rebuild its rows for the new content.
							listView.setAdapter(adapterMainNews);
							adapterMainNews.notifyDataSetChanged();
							// Undoes the loading state set by setCategory; on a pull-to-refresh
							// the list was already visible.
							listView.setVisibility(View.VISIBLE);
							activityIndicator.setVisibility(View.INVISIBLE);
						}
					});

					listView.onRefreshComplete();
					busy = false;
				}
			});
		}
	}

	/**
	 * Hilo que descarga mas noticias.
	 */
	private class GetMoreDataTask extends AsyncTask<Void, Void, String> {

		/**
		 * Timestamp of the last item in fields when the task was created; the download asks for
		 * news after that point in the list.
		 */
		String timestamp = "";
		Activity activity;
		ArrayList<Field> f;

		public GetMoreDataTask(Activity a, String timestamp) {
			busy = true;
			this.timestamp = timestamp;
			activity = a;
		}

		@Override
		protected String doInBackground(Void... params) {

			// Runs off the UI thread, using the category selected at that moment.
			f = Utility.DownloadMoreNews(timestamp,
					selectCategory.identity);

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Cleared first, so scrolling can request the next page as soon as this one is
					// handled.
					busy = false;

					if (f != null) {
						// Records the size before appending, so Organize pads only the new rows.
						// Appending on the UI thread keeps the list from laying out rows it was
						// not told of.
						lastCount = fields.size();
						fields.addAll(f);
					}

					// Example: with 20 news and 10 arriving, lastCount is 20, fields becomes 30,
					// and Organize(20) adds 10 placeholders.
					Organize(lastCount);

					adapterMainNews.fields = fields;
					adapterMainNews.rightfields = rightfields;
					adapterMainNews.selectCategory = selectCategory;
					// Notifying without calling setAdapter again keeps the user's scroll position
					// while new rows are appended.
					adapterMainNews.notifyDataSetChanged();
				}

			});

		}
	}
}
