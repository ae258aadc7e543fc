/*
 * Shows a splash screen while two background tasks run: GetDataTask downloads the categories,
 * hands each category thumb to an ImageDownloader and downloads the news list, while TimerTask
 * waits 4000 ms. The completion of each task calls InitApplication, which opens MainActivity with
 * both lists only once both flags are set. As a result the splash lasts at least as long as the
 * timer, and longer if the download is slower. Before the tasks start, the cache directory is
 * emptied and the ads status preference is reset. A failed download shows a dialog offering to
 * retry or to close the splash.
 */
package com.eldarex.photonews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldarex.utilities.CacheManager;
import com.eldarex.utilities.CustomActivityIndicator;
import com.eldarex.utilities.Field;
import com.eldarex.utilities.ImageDownloader;
import com.eldarex.utilities.Utility;

import java.util.ArrayList;

public class SplashActivity extends Activity {

	ArrayList<Field> fields;
	ArrayList<Field> categories;
	protected boolean _active = true;
	protected int _splashTime = 4000; // time to display the splash screen in ms
	public boolean isTimerEnd = false;
	public boolean isDownloadEnd = false;
	public boolean DownloadError = false;
	public Activity activity;
	ImageDownloader imageDownloader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);		

		CustomActivityIndicator indicator = new CustomActivityIndicator(this);
		RelativeLayout l = (RelativeLayout) findViewById(R.id.layoutloading);		
		l.addView(indicator.getIndicator());
		indicator.Start();
		
		CacheManager.cleanDir(this.getCacheDir());
		Utility.setSharedPreference( this, Utility.PREF_ADS_INITIAL_STATUS, Utility.PREF_ADS_STATUS_INIT );
		activity = this;
		imageDownloader = new ImageDownloader(activity,false);
		Download();
		new TimerTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	public void Download(){
		isDownloadEnd = false;		
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {		
		@Override  
		protected String doInBackground(Void... params) {
			// Preset to true so that any exception, including a null categories list failing in
			// the loop, leaves the download marked as failed.
			DownloadError = true;
			try {						
				categories = Utility.DownloadCategories();
				for(int x=0;x<categories.size();x++){
					// The ImageView is never attached to a layout; it only gives the downloader a
					// target for each thumb.
					imageDownloader.download(categories.get(x).thumb, new ImageView(activity));
				}  				
				fields = Utility.DownloadNews("0");
				// Success means a non-null news list, and DownloadError is set to the opposite of
				// it.
				isDownloadEnd = fields == null ? false:true;
				DownloadError = isDownloadEnd == true ? false:true;
			}catch (Exception e) {
			}
			return "";  
		}  

		@Override  
		protected void onPostExecute(String result) {
			// Nothing is shown once the user has left the splash.
			if(isFinishing()){
				return;
			}
			if(DownloadError){
				ErrorConnectionMessage(activity);	
			}else{
				InitApplication();
			}			
		}  
	}  
	
	private class TimerTask extends AsyncTask<Void, Void, String> {		
		@Override  
		protected String doInBackground(Void... params) {
			try {  
				Thread.sleep(_splashTime);  
			} catch (InterruptedException e) {}			      
			return "";  
		}  

		@Override  
		protected void onPostExecute(String result) {
			isTimerEnd = true;
			InitApplication();
		}  
	}  
	
	public void InitApplication(){
		// For example, if the download finishes at 2 s, its call does nothing here; at 4 s
		// TimerTask sets isTimerEnd and this call goes ahead. Both flags are cleared first, so a
		// later call cannot start MainActivity twice.
		if(isDownloadEnd && isTimerEnd && !isFinishing()){
			isTimerEnd = false;
			isDownloadEnd = false;
			// The splash is finished so it is not left on the back stack under MainActivity.
			finish();
			Intent intent = new Intent(getApplicationContext(),MainActivity.class);
			intent.putExtra("Fields",fields);
			intent.putExtra("Categories",categories);
			startActivityForResult(intent, 0);	
		}
	}
	
	public void ErrorConnectionMessage(Activity activity){
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("Error de comunicacion con el servidor");
		alert.setMessage(R.string.errorconnection);
		alert.setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Retry only reruns the download; if the timer has already ended, isTimerEnd is
				// still true, so a successful retry opens MainActivity at once.
				Download();
			}
		});
		alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {     
				activity.finish();
			}
		});
		alert.create();
		alert.show();
	}
}
