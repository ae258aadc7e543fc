/*
 * Shows search results for a text query: Download starts a GetSearch background task that replaces
 * the shared fields list, and its completion builds a new AdapterSimpleNews, shows the list and
 * toggles the empty-result message. Until a search completes, the list holds one placeholder row
 * whose identity is "-". Tapping a row opens DetailActivity with that row and a category whose
 * identity is "0". A failed download shows a dialog that either retries with the last search text
 * or finishes the activity. The rows are saved to and restored from instance state, so a recreated
 * screen shows the same rows.
 */
package com.eldarex.photonews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarex.utilities.AdapterSimpleNews;
import com.eldarex.utilities.CustomActivityIndicator;
import com.eldarex.utilities.Field;
import com.eldarex.utilities.Utility;

import java.util.ArrayList;

public class SearchActivity extends Activity {
	
	/**
	 * Shared between the UI thread and GetSearch.doInBackground, which replaces it wholesale; it
	 * is null after a failed download.
	 */
	private ArrayList<Field> fields;
	private ListView listView;
	private AdapterSimpleNews adapter;
	private Activity activity;
	private RelativeLayout empty;
	View activityIndicator ;
	String searchText;
	/**
	 * Set true only when doInBackground gets a non-null list; onPostExecute reads it to choose
	 * between showing the results and showing the error dialog.
	 */
	boolean download = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activity_search);

		activity = this;
		searchText = "";	
		//Show Activity Indicator
		CustomActivityIndicator indicator = new CustomActivityIndicator(this);
		RelativeLayout l = (RelativeLayout) findViewById(R.id.layoutloading);		
		l.addView(indicator.getIndicator());
		indicator.Start();
		activityIndicator = indicator.getIndicator();
		// The spinner is created running but hidden; GetSearch.onPreExecute makes it visible for
		// each download.
		activityIndicator.setVisibility(View.INVISIBLE);		
		//Load header
		TextView text = (TextView) findViewById(R.id.textViewHeader);
		text.setText("Realizar busqueda");
		Typeface titleFont = Typeface.createFromAsset(activity.getAssets(),"fonts/TCM.TTF");
		text.setTypeface(titleFont);
		text.setTextSize(22);
		//List View
		listView = (ListView) findViewById(R.id.listView);
		listView.setVisibility(View.VISIBLE);
		empty = (RelativeLayout) findViewById(R.id.layoutMessge);
		empty.setVisibility(View.INVISIBLE);
		//SetListeners
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {					

				// Taps are ignored while adapter.editing is set.
				if(!adapter.editing){
					//Set Highlight
					adapter.setSelectedPosition(position + 1);
					// Open Detail Activity
					//Send Selected News
					Field f = fields.get(position);
					// The detail screen also receives a category; here it is a fresh Field with
					// identity "0", not one taken from the list.
					Field selectCategory = new Field();
					
					selectCategory.identity = "0";
					Intent intent = new Intent(getApplicationContext(),DetailActivity.class);
					intent.putExtra("Field",f);
					intent.putExtra("Category",selectCategory);
					startActivityForResult(intent, 0);					
					// After 100 ms the highlight, which was set at position + 1, is reset to 0, so
					// it only lasts while DetailActivity is being opened.
					final Handler h = new Handler();
					h.postDelayed(new Runnable() {
						public void run() {
							adapter.setSelectedPosition(0);
					    }
					}, 100);
				}
			}
		});		
		//Fill the List
		initialText();

	}
	
	private void initialText(){
		if(fields == null){
			fields = new ArrayList<Field>();
		}		
		// Only an empty list gets the "-" placeholder row and a new adapter; a non-empty list is
		// left as is, so calling this twice adds one row, not two.
		if(fields.size() == 0){
			Field f = new Field();
			f.identity = "-";
			fields.add(0,f);
			adapter = new AdapterSimpleNews(activity, fields);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);	
		}

	}
	
	public void emptyMessage(){
		// After an empty search result, initialText inserts the placeholder row, so fields has
		// size 1 from here on, and the message layout is raised above the list.
		if(fields.size() == 0){
			initialText();
			empty.setVisibility(View.VISIBLE);
			empty.bringToFront();
		}else{
			listView.setVisibility(View.VISIBLE);
			empty.setVisibility(View.INVISIBLE);
		}
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putParcelableArrayList("Fields", fields);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);		
		fields = savedInstanceState.getParcelableArrayList("Fields");
		// onCreate gave the adapter its own placeholder list, so the restored rows need a new one.
		initialText();
		adapter = new AdapterSimpleNews(activity, fields);
		listView.setAdapter(adapter);
	}

	public void Download(String searchText){		
		this.searchText = searchText;
		download = false;
		if(empty != null){
			empty.setVisibility(View.INVISIBLE);	
		}		
		// The text is stored before the task starts so that the retry button in
		// ErrorConnectionMessage can repeat the same query.
		new GetSearch(this,searchText).execute();	
	}

	/**
	 * Runs Utility.DownloadSearch off the UI thread and writes its result straight into the outer
	 * fields and download members, which onPostExecute then reads on the UI thread.
	 */
	private  class GetSearch extends AsyncTask<Void, Integer, Void> {
		private Activity activity;
		private String searchText;
		public GetSearch(Activity owner,String searchText){
			activity = owner;
			this.searchText = searchText;
		}

		@Override  
		protected void onPreExecute() {
			activityIndicator.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			fields = Utility.DownloadSearch(searchText);
			download = fields == null ? false : true;
			return null;
		}

		@Override
		protected void onPostExecute(Void arg0) {			
			if(download){
				activityIndicator.setVisibility(View.INVISIBLE);
				adapter = new AdapterSimpleNews(activity, fields);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
				// The query text is set on the new adapter before notifyDataSetChanged, so the
				// refresh already sees it.
				adapter.searchText = searchText;
				adapter.notifyDataSetChanged();
				emptyMessage();
			}else{
				// On failure the spinner stays visible and the list stays hidden while the dialog
				// is up.
				ErrorConnectionMessage(activity);
			}
		}

	}

	public void ErrorConnectionMessage(Activity activity){
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("Error de comunicacion con el servidor");
		alert.setMessage(R.string.errorconnection);
		alert.setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				download = false;
				// Retry reuses the outer searchText stored by the last Download call.
				Download(searchText);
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
	
	/**
	 * Can be called from any thread, because the adapter refresh is posted to the UI thread.
	 */
	public void OnDownloadComplete(){
		this.runOnUiThread(new Runnable() {	    	
			@Override
			public void run() {
                adapter.notifyDataSetChanged();
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);

	}

}
