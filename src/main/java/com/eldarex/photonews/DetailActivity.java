/*
 * Shows one news item, passed in as the "Field" and "Category" extras, in a web view, with a share
 * bar that slides in to offer share, favourite and text-size buttons. initialize wires the views,
 * starts the page load and keeps the web view hidden behind a loading indicator until the page
 * finishes. openShare toggles the bar and the isOpen flag, and onTouch, onKeyDown and the scroll
 * callback read that flag to decide what a touch, Back or scroll does. The web view's onPause and
 * onResume are called by reflection, and the ads timer is stopped and resumed with the activity.
 */
package com.eldarex.photonews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarex.utilities.CustomActivityIndicator;
import com.eldarex.utilities.CustomShare;
import com.eldarex.utilities.CustomWebAds;
import com.eldarex.utilities.CustomWebView;
import com.eldarex.utilities.DataBaseManager;
import com.eldarex.utilities.Field;
import com.eldarex.utilities.Utility;

public class DetailActivity extends Activity implements View.OnTouchListener {

	private Field field;
	private Field selectCategory;
	private Activity activity;

	private CustomWebView webView;
	CustomShare customShare;
	private RelativeLayout layoutWebView;

	ImageView buttonShare;
	ImageView buttonSH;
	ImageView buttonFAV;
	ImageView buttonBig;
	ImageView buttonSmall;
	ImageView buttonBack;

	private View share;
	/**
	 * Last non-negative vertical scroll offset seen by the scroll callback; each new offset is
	 * compared with it to tell scroll direction.
	 */
	private int lvLastOffset = 0;

	/**
	 * Holds the default font size before API 14 and the text zoom percentage from API 14 on; each
	 * button press moves it by 2.
	 */
	private int fontSize = 0;
	/**
	 * Set only by openShare, so it tracks whether the bar was last opened or closed; onTouch
	 * honors the bar's buttons only while it is true.
	 */
	private boolean isOpen = false;
	private View activityIndicator;

	CustomWebAds ads;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// initialize reads selectCategory and LoadNewsLink reads field, so both extras are
			// expected to be present.
			field = (Field) extras.getParcelable("Field");
			selectCategory = (Field) extras.getParcelable("Category");
		}

		activity = this;

		// Must exist before InitializeShare, whose CheckDataBase writes customShare.isfavorite.
		customShare = new CustomShare(this, field);

		initialize();

		InitializeShare();
		
		ads = Utility.getCustomWebAdsInstance(this);

		// The Handler is created on the main thread, so the first random ad request runs there one
		// second after onCreate.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				ads.requestRandom();
			}
		}, 1000);
	}

	@SuppressLint("NewApi")
	private void initialize() {

		layoutWebView = (RelativeLayout) findViewById(R.id.layoutWebView);

		buttonShare = (ImageView) findViewById(R.id.botonshare);
		buttonShare.setOnTouchListener(this);

		share = (RelativeLayout) findViewById(R.id.layoutShare);
		share.setVisibility(View.INVISIBLE);

		buttonBack = (ImageView) findViewById(R.id.botonBack);
		buttonBack.setOnTouchListener(this);

		buttonBig = (ImageView) findViewById(R.id.botongrande);
		buttonBig.setOnTouchListener(this);

		buttonSmall = (ImageView) findViewById(R.id.botonpequeno);
		buttonSmall.setOnTouchListener(this);

		// Spread the share icons evenly across the screen once they are laid out
		Handler h = new Handler();
		// Child widths read as 0 before layout, so the spacing is computed one second later.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				LinearLayout iconsrow = (LinearLayout) findViewById(R.id.linearLayoutShare);

				int width = 0;
				for (int x = 0; x < iconsrow.getChildCount(); x++) {
					width = width + iconsrow.getChildAt(x).getWidth();
				}

				// Free width divided by 4 becomes the left margin of every icon except the first;
				// with a 720 px screen and icons totalling 320 px, div is 100.
				int div = (Utility.GetDisplayMetrics(activity).widthPixels - width) / 4;

				for (int x = 0; x < iconsrow.getChildCount(); x++) {
					View v = iconsrow.getChildAt(x);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							v.getWidth(), v.getHeight());
					params.setMargins((x == 0) ? 0 : div, 0, 0, 0);
					v.setLayoutParams(params);
				}
			}
		}, 1000);

		ImageView header = (ImageView) findViewById(R.id.header);
		TextView text = (TextView) findViewById(R.id.textViewHeader);
		// A category identity of "0" keeps the header image and hides the title text; any other
		// category shows its title in the asset font at size 28 instead.
		if (selectCategory.identity.equals("0")) {
			text.setVisibility(View.INVISIBLE);
		} else {
			header.setVisibility(View.INVISIBLE);
			text.setText(selectCategory.title);
			Typeface titleFont = Typeface.createFromAsset(activity.getAssets(),
					"fonts/TCM.TTF");
			text.setTypeface(titleFont);
			text.setTextSize(28);
		}

		// The indicator stays visible until onPageFinished hides it and reveals the web view.
		CustomActivityIndicator indicator = new CustomActivityIndicator(this);
		RelativeLayout l = (RelativeLayout) findViewById(R.id.layoutloading);
		l.addView(indicator.getIndicator());
		indicator.Start();
		activityIndicator = indicator.getIndicator();
		activityIndicator.setVisibility(View.VISIBLE);

		webView = (CustomWebView) findViewById(R.id.webView);
		webView.setVisibility(View.INVISIBLE);
		webView.bringToFront();

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// On API 14+ this becomes the text zoom percentage, and changeFontSize sets the text zoom
		// instead of the default font size.
		fontSize = webView.getSettings().getDefaultFontSize();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			fontSize = webView.getSettings().getTextZoom();
		}

		webView.setWebChromeClient(new WebChromeClient());

		// Hide the share bar when scrolling down, show it when scrolling up
		webView.setOnScrollChangedCallback(new CustomWebView.OnScrollChangedCallback() {
			public void onScroll(final int l, final int t) {
				Log.w("WebView setOnScrollChangedCallback", "Top: " + String.valueOf(t));

				// Negative offsets are skipped without updating lvLastOffset. From 100 to 120 with
				// the bar open, it closes; from 120 to 110 with it closed, it opens; from 120 to
				// 117 nothing happens, because upward moves of 5 or less are ignored.
				if (t >= 0) {
					if (lvLastOffset < t && isOpen == true) {
						openShare();
					}
					if (lvLastOffset > t + 5 && isOpen == false) {
						openShare();
					}
					lvLastOffset = t;
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				Intent browserIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(urlNewString));
				activity.startActivity(browserIntent);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webView.setVisibility(View.VISIBLE);
				activityIndicator.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			};

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The dialog's Retry reloads field.link, not the sized URL built by LoadNewsLink.
				ErrorConnectionMessage(activity);
			}
		});

		try {
			LoadNewsLink();
		} catch (Exception e) {
			ErrorConnectionMessage(activity);
		}
	}

	public void InitializeShare() {
		// These lookups search only inside the share layout; onTouch tells buttonSH apart from
		// buttonShare by object identity.
		buttonSH = (ImageView) share.findViewById(R.id.botonshare);
		buttonSH.setOnTouchListener(this);

		buttonFAV = (ImageView) share.findViewById(R.id.botonfavorito);
		buttonFAV.setOnTouchListener(this);

		CheckDataBase();
	}

	public void openShare() {
		// The toggle follows the bar's actual visibility, not isOpen. Opening first sets the star
		// icon from customShare.isfavorite.
		if (share.getVisibility() == View.INVISIBLE) {
			if (customShare.isfavorite) {
				buttonFAV.setImageResource(R.drawable.estrellado);
			} else {
				buttonFAV.setImageResource(R.drawable.estrellaroj);
			}

			isOpen = true;
			share.setVisibility(View.VISIBLE);
			share.bringToFront();
			// Starts one bar height below its place and slides up to it in 200 ms; fill-after
			// keeps the end position.
			TranslateAnimation ta = new TranslateAnimation(0, 0, share.getHeight(), 0);
			ta.setDuration(200L);
			ta.setFillEnabled(true);
			ta.setFillAfter(true);
			share.startAnimation(ta);

		} else {
			isOpen = false;
			share.setVisibility(View.INVISIBLE);
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, share.getHeight());
			ta.setDuration(200L);
			ta.setFillEnabled(true);
			ta.setFillAfter(true);
			share.startAnimation(ta);

			Handler h = new Handler();
			// One second after closing, the web view is brought back in front of the hidden bar.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					webView.bringToFront();
				}
			}, 1000);
		}
	}

	public void LoadNewsLink() {

		// Page width in dp is the pixel width over the density, minus Utility.GetDIP(this, 0),
		// truncated by the int cast; a 1080 px screen at density 3.0 gives 360 before that
		// subtraction.
		String link = (Utility.GetURLPost(field.identity, (int) (Utility
				.GetDisplayMetrics(this).widthPixels / Utility.GetDisplayMetrics(this).density)
				- Utility.GetDIP(this, 0)));

		webView.loadUrl(link);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Both items are saved so onRestoreInstanceState can read them back; that callback runs
		// after onCreate has already used the intent extras.
		savedInstanceState.putParcelable("Field", field);
		savedInstanceState.putParcelable("Category", selectCategory);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		field = (Field) savedInstanceState.getParcelable("Field");
		selectCategory = (Field) savedInstanceState.getParcelable("Category");
	}

	public void ErrorConnectionMessage(final Activity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("Error de comunicacion con el servidor");
		alert.setMessage(R.string.errorconnection);
		alert.setPositiveButton("Reintentar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						webView.loadUrl(field.link);
					}
				});
		alert.setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Cancel finishes the activity passed in as the parameter.
						activity.finish();
					}
				});
		alert.create();
		alert.show();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		if(ads != null){
			ads.StopTimer();
		}
		
		try {
			// A null parameter-type list resolves the no-argument onPause; any reflection failure
			// is only logged.
			Class.forName("android.webkit.WebView").getMethod("onPause", null)
					.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			Log.w("WebView", "Error exit");
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(ads != null){
			ads.resumeTimer();
		}
		
		try {
			// Same reflective call as in onPause, resuming the web view.
			Class.forName("android.webkit.WebView").getMethod("onResume", null)
					.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			Log.w("WebView", "Error exit");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// With the bar open, Back closes it and consumes the key; otherwise the page is
			// stopped and the default handling applies.
			if (isOpen) {
				openShare();
				return true;
			}

			webView.stopLoading();
			try {
				Class.forName("android.webkit.WebView")
						.getMethod("onPause", null)
						.invoke(webView, (Object[]) null);
			} catch (Exception e) {
				Log.w("WebView", "Error exit");
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// DOWN greys the touched view and UP clears it and dispatches by identity; returning true
		// for every event keeps the gesture coming to this listener through UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(Color.LTGRAY);
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundColor(Color.TRANSPARENT);

			if (v == buttonShare) {
				openShare();
			}

			// Buttons on the bar work only while it is open; share and favourite close it
			// afterward, while the size buttons leave it open.
			if (isOpen) {
				if (v == buttonSH) {
					customShare.ChooseShare();
					openShare();
				}

				if (v == buttonFAV) {
					customShare.Favorite();
					// Re-reads the favourite state after the toggle so the star and isfavorite
					// match the database before the bar closes.
					CheckDataBase();
					openShare();
				}

				if (v == buttonBig) {
					fontSizePlus();
				}

				if (v == buttonSmall) {
					fontSizeMinus();
				}
			}

			if (v == buttonBack) {
				// Closing the page stops the load and pauses the web view before finishing, as
				// Back does in onKeyDown.
				webView.stopLoading();
				try {
					Class.forName("android.webkit.WebView")
							.getMethod("onPause", null)
							.invoke(webView, (Object[]) null);
				} catch (Exception e) {
					Log.w("WebView", "Error exit");
				}
				finish();
			}
		}
		return true;
	}

	private void fontSizePlus() {

		// Runs only while fontSize is at most 200, so it can reach 202; 100 becomes 102.
		if (fontSize <= 200) {
			fontSize += 2;
			changeFontSize(fontSize);
		}
	}

	private void fontSizeMinus() {
		// Runs only while fontSize is at least 0, so from 0 one more press gives -2 and further
		// presses do nothing.
		if (fontSize >= 0) {
			fontSize -= 2;
			changeFontSize(fontSize);
		}
	}

	@SuppressLint("NewApi")
	private void changeFontSize(int value) {
		// Applies the field fontSize, which callers have just passed in as value.
		Log.w("Font size plus", String.valueOf(fontSize));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			webView.getSettings().setTextZoom(fontSize);
		} else {
			webView.getSettings().setDefaultFontSize(fontSize);
		}
	}

	/**
	 * Column 0 of each favourite row is compared with this item's identity. With no favourites at
	 * all, the item is not a favourite; cursor and database are closed on both paths.
	 */
	public void CheckDataBase() {
		DataBaseManager db = new DataBaseManager(this, Utility.getVersion(this));
		Cursor c = db.selectAllFavorites();

		if (c.moveToFirst()) {
			customShare.isfavorite = false;
			do {
				// Stops at the first row whose column 0 matches this item's identity.
				if (c.getString(0).equals(field.identity)) {
					buttonFAV.setImageResource(R.drawable.estrellado);
					customShare.isfavorite = true;
					break;
				}
			} while (c.moveToNext());

			if (!customShare.isfavorite) {
				buttonFAV.setImageResource(R.drawable.estrellaroj);
			}

			c.close();
			db.close();
		} else {
			customShare.isfavorite = false;
			buttonFAV.setImageResource(R.drawable.estrellaroj);
			c.close();
			db.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Pressing the menu key toggles the share bar; returning false means no options menu is
		// shown.
		openShare();
		return false;
	}
}
