/*
 * Static helpers that download posts, categories, search results, ad HTML and a refresh interval
 * from one JSON/HTML web API, and map each post or category into a Field list. Every download runs
 * a blocking HTTP GET, decodes the body as UTF-8, and returns null when any step throws. Posts
 * carry "-" as the thumb when the server sends the text "null", and the front-page reordering and
 * list markers depend on that sentinel. Around the downloads sit small helpers for screen metrics,
 * shared preferences, the app version code and Spanish date formatting.
 */
package com.eldarex.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.eldarex.photonews.R;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Utility {
	private static CustomWebAds customWebAds;
	public static String PREF_ADS_INITIAL_STATUS = "status";
	public static String PREF_ADS_STATUS_INIT = "init";
	public static String PREF_ADS_STATUS_COMPLETE = "complete";
	public static String PREF_ADS_CURRENTDATE = "currentdate";
	public static String PREF_ADS_INTERVAL = "interval";
	public static String PREF_ADS_PREFERENCES = "Preferences";
	public static String PREF_ADS_BUSY = "busy";
	public static String ADS_URL_RANDOM = "Preferences";
	/**
	 * Page size sent as count by DownloadNews and DownloadMoreNews.
	 */
	public static int NewsCount = 10;

	/**
	 * Builds a new CustomWebAds for each call instead of reusing one.
	 */
	public static CustomWebAds getCustomWebAdsInstance(Activity activity) {
		return new CustomWebAds(activity);
	}

	public static int getStatusBarHeight(Activity activity) {
		Rect rect = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the visible frame equals the space the status bar takes above the window
		// content.
		return rect.top;
	}

	public static String getUrlAdsInitial() {
		return "http://portal.example/app.wp.api/ads2.html.php?type=init";
	}

	public static String getUrlAdsRandom() {
		int intRandom;
		// Math.random() is below 1, so the product is below 2 and the cast yields only 0 or 1,
		// each with about even odds.
		intRandom = (int) (Math.random() * 2);

		if (intRandom == 0) {
			return "http://portal.example/app.wp.api/ads2.html.php?type=full";
		} else {
			return "http://portal.example/app.wp.api/ads2.html.php?type=footer";
		}
	}

	public static String getSharedPreference(Context context, String property) {
		SharedPreferences Preferences = context.getSharedPreferences(
				PREF_ADS_PREFERENCES, Context.MODE_PRIVATE);
		// A key that was never stored reads as "-", not null.
		String value = Preferences.getString(property, "-");
		return value;
	}

	public static void setSharedPreference(Context context, String property,
			String value) {
		SharedPreferences Preferences = context.getSharedPreferences(
				PREF_ADS_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = Preferences.edit();
		editor.putString(property, value);
		// commit writes synchronously, so the value can be read right after this returns.
		editor.commit();
	}

	public static DisplayMetrics GetDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static int GetDIP(Activity activity, int value) {
		Resources r = activity.getResources();
		// Scales dp by the display density and truncates: 10 dp at density 1.5 gives 15 px, and 3
		// dp at 1.5 gives 4 px from 4.5.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, r.getDisplayMetrics());
		return px;
	}

	public static void ProgressBarAnimation(Context context, ImageView image) {
		if (image.getAnimation() == null) {
			Animation anim = AnimationUtils.loadAnimation(context,
					R.drawable.rotate360);
			image.startAnimation(anim);
		}
	}

	public static int getVersion(Activity activity) {
		int v = 0;
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			v = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Stays 0 when the package lookup fails.
		return v;
	}

	@SuppressLint("SimpleDateFormat")
	public static String FormatDate(String fecha) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat formater = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		Date d = null;
		try {
			
			d = formater.parse(fecha);
		} catch (ParseException e) {
		}
		c.setTime(d);
		String month = "";
		// Calendar.MONTH counts from 0, so index 2 maps to marzo and index 11 to diciembre.
		switch (c.get(Calendar.MONTH)) {
		case 0:
			month = "enero";
			break;
		case 1:
			month = "febrero";
			break;
		case 2:
			month = "marzo";
			break;
		case 3:
			month = "abril";
			break;
		case 4:
			month = "mayo";
			break;
		case 5:
			month = "junio";
			break;
		case 6:
			month = "julio";
			break;
		case 7:
			month = "agosto";
			break;
		case 8:
			month = "septiembre";
			break;
		case 9:
			month = "octubre";
			break;
		case 10:
			month = "noviembre";
			break;
		case 11:
			month = "diciembre";
			break;
		}
		
		//PM
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy hh:mm a");
		// The day is written without zero padding, while the time keeps two-digit hours and
		// minutes from the hh:mm pattern.
		return String.valueOf(c.get(Calendar.DAY_OF_MONTH))+ " " +month+" "+ sdf.format(c.getTime());
	}

	/**
	 * The width is sent along with the post id and a fixed device value, so the server can size
	 * its HTML for the screen.
	 */
	public static String GetURLPost(String postID, int width) {
		String ret = "http://portal.example/app.wp.api/single.html.php?id="
				+ postID + "&width=" + String.valueOf(width)
				+ "&device=android";
		return ret;
	}

	/**
	 * Returns the server's Interval, given in minutes, as seconds in a string, so "5" becomes
	 * "300"; an empty Interval stays "", and a network, JSON or number error gives null.
	 */
	public static String DownloadConfig() {
		String interval = null;
		try {
			HttpGet uri = new HttpGet(
					"http://portal.example/app.wp.api/config.json.php");
			uri.setHeader("charset", "UTF-8");
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(uri);
			String response = EntityUtils.toString(resp.getEntity(), "UTF-8");
			String minutos = "";
			JSONObject JSONobj = new JSONObject(response);
			if (JSONobj != null) {
				minutos = JSONobj.getString("Interval");
			}
			if (minutos != null && minutos.length() > 0) {
				minutos = String.valueOf(Integer.parseInt(minutos) * 60);
			}
			interval = minutos;
		} catch (Exception e) {
			interval = null;
		}
		return interval;
	}

	/**
	 * Returns the raw body of the given ad URL, or null on any failure.
	 */
	public static String DownloadHtmlAds(String url) {
		String html = null;
		try {
			HttpGet uri = new HttpGet(url);
			uri.setHeader("charset", "UTF-8");
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(uri);
			html = EntityUtils.toString(resp.getEntity(), "UTF-8");
		} catch (Exception e) {
			html = null;
		}
		return html;
	}

	/**
	 * Fetches NewsCount posts, where CatID "0" means all categories and any other value is sent as
	 * the cat filter. A null CatID or any failure yields null; an empty JSON array yields an empty
	 * list.
	 */
	public static ArrayList<Field> DownloadNews(String CatID) {
		ArrayList<Field> array = null;
		try {
			HttpGet uri = null;
			if (CatID.equals("0")) {
				uri = new HttpGet(
						"http://portal.example/app.wp.api/post.json.php?count="
								+ String.valueOf(NewsCount));
			} else {
				uri = new HttpGet(
						"http://portal.example/app.wp.api/post.json.php?count="
								+ String.valueOf(NewsCount) + "&cat=" + CatID);
			}
			uri.setHeader("charset", "UTF-8");
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(uri);
			String docsJsonArray = EntityUtils.toString(resp.getEntity(),
					"UTF-8");
			array = new ArrayList<Field>();
			JSONArray JsonArray = new JSONArray(docsJsonArray);
			for (int x = 0; x < JsonArray.length(); x++) {
				JSONObject JsonObject = JsonArray.getJSONObject(x);
				Field feed = new Field();
				feed.identity = JsonObject.getString("ID");
				feed.title = JsonObject.getString("Title");
				feed.subtext = JsonObject.getString("Excerpt");
				// The thumb is read twice; the literal text "null" becomes the "-" sentinel used
				// below.
				feed.thumb = (JsonObject.getString("Thumb").equals("null")) ? "-"
						: JsonObject.getString("Thumb");
				feed.timestamp = JsonObject.getString("Timestamp");
				feed.date = JsonObject.getString("Date");
				// The link is built from the post ID instead of being read from the JSON.
				feed.link = "http://portal.example/?p=" + feed.identity;
				feed.category = JsonObject.getString("Category");
				// The raw Date string is replaced by its formatted form, while the timestamp stays
				// untouched for paging.
				feed.date = FormatDate(feed.date);
				array.add(feed);
			}
			// On the front page, move the first item with an image to the top
			if (CatID.equals("0")) {
				// If the first post has no image, the first later post with one is moved to the
				// front and the loop stops. Thumbs [-, -, a, b] become [a, -, -, b]. If the first
				// post already has an image, or none has one, the order is kept.
				for (int x = 0; x < array.size(); x++) {
					if (array.get(0).thumb.equals("-")) {
						if (!array.get(x).thumb.equals("-")) {
							Field feed = array.get(x);
							array.remove(feed);
							array.add(0, feed);
							break;
						}
					} else {
						break;
					}
				}
			}
		} catch (Exception e) {
			array = null;
		}
		return array;
	}

	/**
	 * Pages older posts by sending the given timestamp with the same count and category rules as
	 * DownloadNews, and it does not reorder by image.
	 */
	public static ArrayList<Field> DownloadMoreNews(String timestamp,
			String CatID) {
		ArrayList<Field> array = null;
		try {
			HttpGet uri = null;
			if (CatID.equals("0")) {
				uri = new HttpGet(
						"http://portal.example/app.wp.api/post.json.php?count="
								+ String.valueOf(NewsCount) + "&timestamp="
								+ timestamp);
			} else {
				uri = new HttpGet(
						"http://portal.example/app.wp.api/post.json.php?count="
								+ String.valueOf(NewsCount) + "&timestamp="
								+ timestamp + "&cat=" + CatID);
			}
			uri.setHeader("charset", "UTF-8");
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(uri);
			String docsJsonArray = EntityUtils.toString(resp.getEntity(),
					"UTF-8");
			array = new ArrayList<Field>();
			JSONArray JsonArray = new JSONArray(docsJsonArray);
			for (int x = 0; x < JsonArray.length(); x++) {
				JSONObject JsonObject = JsonArray.getJSONObject(x);
				Field feed = new Field();
				feed.identity = JsonObject.getString("ID");
				feed.title = JsonObject.getString("Title");
				feed.subtext = JsonObject.getString("Excerpt");
				feed.thumb = (JsonObject.getString("Thumb").equals("null")) ? "-"
						: JsonObject.getString("Thumb");
				feed.timestamp = JsonObject.getString("Timestamp");
				feed.date = JsonObject.getString("Date");
				feed.link = "http://portal.example/?p=" + feed.identity;
				feed.category = JsonObject.getString("Category");
				feed.date = FormatDate(feed.date);
				array.add(feed);
			}
		} catch (Exception e) {
			array = null;
		}
		return array;
	}

	/**
	 * Each category becomes a Field holding its name, post count and its latest entry's image and
	 * title. Two entries are then put in front, so the list starts with PORTADA, then the
	 * SECCIONES header, then the categories.
	 */
	public static ArrayList<Field> DownloadCategories() {
		ArrayList<Field> array = null;
		try {
			HttpGet uri = new HttpGet(
					"http://portal.example/app.wp.api/categories.json.php");
			uri.setHeader("charset", "UTF-8");
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(uri);
			String docsJsonArray = EntityUtils.toString(resp.getEntity(),
					"UTF-8");
			array = new ArrayList<Field>();
			JSONArray JsonArray = new JSONArray(docsJsonArray);
			for (int x = 0; x < JsonArray.length(); x++) {
				JSONObject JsonObject = JsonArray.getJSONObject(x);
				Field feed = new Field();
				feed.identity = JsonObject.getString("ID");
				feed.title = JsonObject.getString("Name");
				// Count is kept as text, like every other Field value set here.
				feed.count = JsonObject.getString("Count");
				JSONObject entrada = JsonObject
						.getJSONObject("UltimaEntrada");
				feed.thumb = (entrada.getString("Image").equals("null")) ? "-"
						: entrada.getString("Image");
				feed.subtext = entrada.getString("Title");
				array.add(feed);
			}
			Field feed = new Field();
			feed.identity = "0";
			feed.title = "SECCIONES";
			feed.type = "SectionHeader";
			// Typed SectionHeader so list code can tell the header apart from category rows.
			array.add(0, feed);

			feed = new Field();
			feed.identity = "0";
			feed.title = "PORTADA";
			// Identity "0" is the value DownloadNews treats as the unfiltered front page.
			array.add(0, feed);
		} catch (Exception e) {
			array = null;
		}
		return array;
	}

	public static ArrayList<Field> DownloadSearch(String searchText) {
		ArrayList<Field> array = null;
		try {
			// URLEncoder writes spaces as "+", so they are changed to "%20"; literal plus signs
			// were already encoded as "%2B" and are not affected.
			String s = URLEncoder.encode(searchText, "UTF-8").replace("+", "%20");
			HttpGet uri = new HttpGet(
					"http://portal.example/app.wp.api/search.json.php?count=15&search="
							+ s);
			uri.setHeader("charset", "UTF-8");
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(uri);
			String docsJsonArray = EntityUtils.toString(resp.getEntity(),
					"UTF-8");
			array = new ArrayList<Field>();
			// A body of the text "null" means no results and returns an empty list with no leading
			// entry.
			if (!docsJsonArray.equals("null")) {
				JSONArray JsonArray = new JSONArray(docsJsonArray);
				for (int x = 0; x < JsonArray.length(); x++) {
					JSONObject JsonObject = JsonArray.getJSONObject(x);
					Field feed = new Field();
					feed.identity = JsonObject.getString("ID");
					feed.title = JsonObject.getString("Title");
					feed.subtext = JsonObject.getString("Excerpt");
					feed.thumb = (JsonObject.getString("Thumb").equals("null")) ? "-"
							: JsonObject.getString("Thumb");
					feed.date = JsonObject.getString("Date");
					feed.link = "http://portal.example/?p=" + feed.identity;
					feed.category = JsonObject.getString("Category");
					feed.date = FormatDate(feed.date);
					array.add(feed);
				}
				// A leading Field with identity "-" and no other values is put in front of real
				// results.
				Field feed = new Field();
				feed.identity = "-";
				array.add(0, feed);
			}
		} catch (Exception e) {
			array = null;
		}
		return array;
	}
}
