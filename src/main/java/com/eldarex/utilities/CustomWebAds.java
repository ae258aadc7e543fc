/*
 * Shows full-screen HTML ads in a popup over the activity. The constructor wires the popup's web
 * view, starts a 20-second polling timer and downloads the ad interval into shared preferences. On
 * each tick the stored preferences are checked, and once more seconds than the interval have
 * passed since the last ad, a random ad is fetched. RequestInitialAds instead fetches the first ad
 * at once until the initial status is complete. Downloaded HTML with a body is loaded into the web
 * view, and when the page finishes the popup opens if the ad URL names a full or initial ad and
 * the timer is running.
 */
package com.eldarex.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.eldarex.photonews.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CustomWebAds {

	Activity activity;
	
	boolean isRunning = false;
	
	Timer timer;
	
	
	PopupWindow window;
	
	LayoutInflater inflater;
	View mainView;
	WebView webView;
	
	public CustomWebAds( Activity activity ) {
		
		this.activity = activity;
		
		inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mainView = inflater.inflate(R.layout.view_ads, null);
		
		initialize();
		
		requestRandom();
		
		//Get interval from config
		new GetConfigDataTask().execute();
	}
	
	/*
	 * Ads Methods
	 */
	
	public void requestRandom() {
		
		// Cancelling first keeps a single polling timer alive when this is called again, as
		// resumeTimer and RequestInitialAds do.
		if( timer != null ) timer.cancel();
		
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Log.w("requestRandom","trying");
					// Nothing is fetched while the initial ad is still pending, while the interval
					// is unknown ("-") or 0, or while no last-ad time has been stored.
					if (!Utility.getSharedPreference(activity,
							Utility.PREF_ADS_INITIAL_STATUS).equals(Utility.PREF_ADS_STATUS_INIT)) {

						Log.w("requestRandom","status ok");
						
						if (!Utility.getSharedPreference(activity,
								Utility.PREF_ADS_INTERVAL).equals("-")) {
							
							int interval = Integer.parseInt(Utility.getSharedPreference(activity,
									Utility.PREF_ADS_INTERVAL));

							if( interval != 0 ){
							
								Log.w("requestRandom","interval ok");
							
								if (!Utility.getSharedPreference(activity,
										Utility.PREF_ADS_CURRENTDATE).equals("-")) {

									long date = Long.parseLong(Utility
											.getSharedPreference(activity,
													Utility.PREF_ADS_CURRENTDATE));

									Calendar calendar = Calendar.getInstance();
									long currentDate = calendar
											.getTimeInMillis();

									// Elapsed seconds since the last ad: with a stored time of
									// 1000000 ms, now at 1075000 ms and an interval of 60,
									// diff_seconds is 75 and an ad is fetched. Because ticks come
									// every 20 s, ads are spaced by the interval rounded up to the
									// next tick.
									long diff_seconds = (currentDate - date)
											/ 1000;

									Log.w("requestRandom","Date ok");
									
									if (diff_seconds > interval) {
										
										Log.w("requestRandom","execute");

										// The new time is stored before the fetch, so later ticks
										// wait a full interval even if the download fails.
										Utility.setSharedPreference(activity,
												Utility.PREF_ADS_CURRENTDATE,
												String.valueOf(currentDate));

										// The timer runs on its own thread, so the task is started
										// from the UI thread, where AsyncTask is meant to be
										// started.
										activity.runOnUiThread(new Runnable() {
											public void run() {
												new GetHtmlAdsTask(
														Utility.getUrlAdsRandom()).execute();
											}
										});
									}
								}
							}
						}
					}
			}
		};
		timer = new java.util.Timer();
		// First tick after 20 s, then every 20 s.
		timer.schedule(task, 20000, 20000);
		
		isRunning = true;
	}
	
	/**
	 * Clearing isRunning also keeps showWindow from opening the popup for a page that finishes
	 * afterwards.
	 */
	public void StopTimer() {
		timer.cancel();
		isRunning = false;
	}
	
	public void resumeTimer() {
		requestRandom();
	}
	
	
	public void RequestInitialAds() {

		// Until the status is complete, the current time is stamped as the last-ad time and the
		// initial ad is requested; once complete, only the polling timer runs.
		if (!Utility.getSharedPreference(activity, Utility.PREF_ADS_INITIAL_STATUS).equals(Utility.PREF_ADS_STATUS_COMPLETE)) {

			Calendar calendar = Calendar.getInstance();
			long date = calendar.getTimeInMillis();
			
			Log.w("Date",String.valueOf(date));
			
			Utility.setSharedPreference(activity,
					Utility.PREF_ADS_CURRENTDATE, String.valueOf(date));
			
			new GetHtmlAdsTask(Utility.getUrlAdsInitial()).execute();

		} else {
			
			requestRandom();
		}
	}
	
	private void initialize(){
		
		final ImageView close = (ImageView)mainView.findViewById(R.id.imageViewCerrar);
		close.setOnTouchListener(new View.OnTouchListener() {
			  @Override
			  public boolean onTouch(View v, MotionEvent event) {
			    
				  if( event.getAction() == MotionEvent.ACTION_DOWN ){
					  close.setBackgroundColor( Color.parseColor("#AAAAAA") );
				  }
				  
				  // Touch up dismisses the popup most recently created by showWindow.
				  if( event.getAction() == MotionEvent.ACTION_UP ){
					  close.setBackgroundColor( Color.parseColor("#FFFFFF") );
					  window.dismiss();
				  }
				  
				  return true; 
			  }
			});
		
		webView = (WebView)mainView.findViewById(R.id.webViewFull);
		webView.setVisibility(View.INVISIBLE);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebChromeClient(new WebChromeClient());
		
		webView.setWebViewClient(new WebViewClient() {

		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
		    	
		    	// Links followed inside the ad open in an outside app, and returning true stops
		    	// the web view from loading them itself.
		    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
		    	activity.startActivity(browserIntent);
		    	
		        return true;
		    }
		    
		    @Override
		    public void onPageFinished(WebView view, String url) {
		        
		    	webView.setVisibility(View.VISIBLE);
		        super.onPageFinished(view, url);
		        
		        // The tag holds the URL set by GetHtmlAdsTask; only URLs containing full or init
		        // open the popup.
		        if( webView.getTag() != null ){
		        	String tag = ((String) webView.getTag());
		        	
		        	Log.w("onPageFinished",tag);
		        	
		        	if( tag.contains("full") || tag.contains("init") )
		        		showWindow("full");
		        }
		        
		    }
		    
		    @Override
		    public void onReceivedError(WebView  view, int errorCode, String description, String failingUrl){
		    	
		    }
		});
	}
	
	private void showWindow(String type){
		
		if( isRunning ){
			
			// The first ad shown moves the initial status from INIT to COMPLETE, which lets the
			// polling timer start fetching.
			if (Utility.getSharedPreference(activity, Utility.PREF_ADS_INITIAL_STATUS).equals(Utility.PREF_ADS_STATUS_INIT)){
				Utility.setSharedPreference(activity,
						Utility.PREF_ADS_INITIAL_STATUS,
						Utility.PREF_ADS_STATUS_COMPLETE);
			}
			
			try {
	            
				// Full screen width and screen height minus the status bar; a background drawable
				// together with outside touch lets a touch outside the popup dismiss it.
				window = new PopupWindow(mainView,Utility.GetDisplayMetrics(activity).widthPixels,Utility.GetDisplayMetrics(activity).heightPixels - Utility.getStatusBarHeight(activity), true);
	            window.setBackgroundDrawable(new BitmapDrawable());
	            window.setOutsideTouchable(true);
	            
	            window.showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content),
	                    Gravity.CENTER, 0, 0);
	            
	        } catch (Exception e) {
	        }
		}
	}
	
	
	
	
	private class GetConfigDataTask extends AsyncTask<Void, Void, String> {
    	
	 	private String interval = "0"; 
	 	
	    @Override
	    protected String doInBackground( Void ... params){
	    	interval = Utility.DownloadConfig();
	        return "";
	    }

	    /**
	     * The downloaded interval is written to preferences on the UI thread, and the timer reads
	     * it from there on later ticks.
	     */
	    protected void onPostExecute(String result) {
	    	Log.w("GetConfigDataTask",interval);
			Utility.setSharedPreference(activity,Utility.PREF_ADS_INTERVAL,interval);
	    }
	}
	
	
	private class GetHtmlAdsTask extends AsyncTask<Void, Void, String> {
    	
	 	String url;
	 	
	 	public GetHtmlAdsTask( String urlAds ){
	 		url = urlAds;
	 	}
	    @Override
	    protected String doInBackground( Void ... params){
	    	
	    	return Utility.DownloadHtmlAds(url);
	    	
	    }

	    protected void onPostExecute(String result) {

	    	if( result != null ){
		    	Log.w("GetHtmlAdsTask",result);
		
		    	int indexBodyBegin = result.indexOf("<body>");
		    	int indexBodyEnd = result.indexOf("</body>");
		    	
		    	Log.w("GetHtmlAdsTask",String.valueOf(indexBodyBegin) + " | " + String.valueOf(indexBodyEnd) );
		    	
		    	// Both tags must be found past the start of the text and be at least 20 characters
		    	// apart: with <body> at 50 and </body> at 65 the gap is 15 and the ad is dropped.
		    	if( indexBodyBegin > 0 && indexBodyEnd > 0
		    		&& indexBodyEnd - indexBodyBegin >= 20 ){
		    	
		    		// The URL is stored before loading so that onPageFinished can read it.
		    		webView.setTag(url);
		        	// No base URL is given, and the whole downloaded document is loaded, not only
		        	// its body.
		        	webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
		        	
		    	}
	    	}
	    }
	}
	
}
