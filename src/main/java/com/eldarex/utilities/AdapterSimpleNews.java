/*
 * Feeds a list with three kinds of row built from a list of Field records: a search box row, a
 * news row with a thumbnail, and a news row without one. getItemViewType picks the kind from the
 * record. getView then inflates or reuses the matching layout through a ViewHolder kept in the
 * view's tag, and fills it. Two settings shared by all rows, the selected position and the editing
 * mode, are changed through setters that redraw the list, and editing shows a delete area on news
 * rows. The hosting activity must be a SearchActivity for the search row to work and a
 * FavoriteActivity for deletes.
 */
package com.eldarex.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarex.photonews.FavoriteActivity;
import com.eldarex.photonews.R;
import com.eldarex.photonews.SearchActivity;

import java.util.ArrayList;

public class AdapterSimpleNews extends BaseAdapter {
	
	/**
	 * Row index drawn with the grey highlight; -1 matches no row.
	 */
	private int selectedPos = -1;
	
	public boolean editing = false;
	
	/**
	 * Text put back into the search box each time the search row is bound, so a rebuilt row keeps
	 * the last query.
	 */
	public String searchText = "";
	
	/**
	 * Stores pos minus one, so callers count rows from one: setSelectedPosition(3) highlights the
	 * row at index 2, and setSelectedPosition(0) clears the highlight. notifyDataSetChanged
	 * redraws every row so the old highlight goes away.
	 */
	public void setSelectedPosition(int pos){
		selectedPos = pos-1;
		notifyDataSetChanged();
	}
	
	/**
	 * Switching the mode redraws the rows, since getView decides per row whether the delete area
	 * is visible and whether its touch listener is set.
	 */
	public void setEditing( boolean edit ){
		editing = edit;
		notifyDataSetChanged();
	}
	
	/**
	 * Backing list read directly by getCount, getItemViewType and getView; it is public, so after
	 * outside changes notifyDataSetChanged is needed for the list to follow.
	 */
	public ArrayList<Field> fields;
	private Activity activity;
	public final ImageDownloader imageDownloader;
	private LayoutInflater inflater;
	
	Typeface titleFont;
	Typeface detailFont;
	Typeface dateFont;
	
	
	/**
	 * The three typefaces are loaded once here and shared by every row rather than read from
	 * assets on each bind.
	 */
	public AdapterSimpleNews(Activity activity, ArrayList<Field> fields){
		this.activity = activity;
		this.fields = fields;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageDownloader = new ImageDownloader(activity, true);
		titleFont = Typeface.createFromAsset( activity.getAssets() , "fonts/OpenSans-CondBold.ttf"); 
		detailFont = Typeface.createFromAsset( activity.getAssets() , "fonts/arial_0.ttf"); 
		dateFont = Typeface.createFromAsset( activity.getAssets() , "fonts/arialbd_0.ttf"); 
	}

	
	/**
	 * Must match the three values getItemViewType returns (0, 1, 2), so the list keeps a separate
	 * pool of recycled views for each kind.
	 */
	@Override
	public int getViewTypeCount() {
	    // Count of different layouts
	    return 3;
	}
	
	@Override
    public int getItemViewType(int position) {
       
        // A record whose identity is "-" is the search row (0); otherwise a thumb of "-" gives the
        // text-only row (2) and any other thumb the image row (1). For example identity "42" with
        // thumb "-" yields 2.
        int type = fields.get(position).identity.equals("-") ? 
        		0 : (
        			fields.get(position).thumb.equals("-") ? 2 : 1
                 );

        return type;
    }
	
	@Override
	public int getCount() {
		return fields.size();
		
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	
	/**
	 * Caches the child views of one row so getView looks them up once at inflation; only the
	 * fields the row's layout uses are filled, the rest stay null.
	 */
	static class ViewHolder {
		
        RelativeLayout layout;
        RelativeLayout right;
        RelativeLayout left;
    	
        TextView title;
		TextView text;
		TextView date;
		
		TextView title2;
		TextView date2;
		
        ImageView image;
        ImageView progressBar;
        
        ImageView image2;
        ImageView progressBar2;
        
        CustomActivityIndicator indicator;
        
        EditText searchText;
    }
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// f is final so the delete listeners below can capture the record shown in this row.
		final Field f = position < fields.size() ? fields.get(position) : null;   
		
		View view = convertView;
		ViewHolder holder;
		
		int type = getItemViewType(position);
		
		switch(type){
		
		case(0):
		
			if (view == null) {
			
			   // The editor listener is attached only when the view is built; it reads the box's
			   // current text when fired, so it still works after the view is reused.
			   view = inflater.inflate(R.layout.cell_search, null);
			   
		       holder = new ViewHolder();
		       
		       holder.searchText = (EditText)view.findViewById(R.id.searchText);
		       holder.searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							   
							// Queries of one character or less after trimming are ignored; longer
							// ones hide the keyboard and start a search in the host, which must be
							// a SearchActivity or the cast throws.
							if( v.getText().toString().trim().length() > 1 ){
								
							   InputMethodManager imm = (InputMethodManager)activity.getSystemService(
									      Context.INPUT_METHOD_SERVICE);
									
								imm.hideSoftInputFromWindow(v.getWindowToken(),0);
								
								
							   SearchActivity searchActivity = (SearchActivity)activity;
							   searchActivity.Download(v.getText().toString());
							}
							
							// Returning true consumes the editor action for every query, including
							// ignored short ones.
							return true;
						}
					});
		        view.setTag( holder );
			
			} else {
	
		       holder = (ViewHolder) view.getTag();
		     
			}
			// Runs on both the new and the recycled path, restoring the stored searchText each
			// time the row is bound.
			holder.searchText.setText(searchText);
		   
		    break;
		    
		    
		case(1): //Noticias con imagen
		
			if (view == null) {
			
			   view = inflater.inflate(R.layout.cell_normalimage, null);
			   
		       holder = new ViewHolder();
		       
		       holder.title = (TextView)view.findViewById(R.id.textViewTitle);	       
		       holder.date = (TextView)view.findViewById(R.id.textViewDate);
		       
		       holder.image = (ImageView)view.findViewById(R.id.imageViewControl);
		       holder.progressBar = (ImageView)view.findViewById(R.id.progressBar);
		       
		       holder.layout = (RelativeLayout)view.findViewById(R.id.mainLayout);
		       
		       holder.right = (RelativeLayout)view.findViewById(R.id.layoutDelete);
		       
		       // Font and size are set once at inflation; binding below only changes text, colours
		       // and visibility.
		       holder.title.setTypeface(titleFont);
		       holder.title.setTextSize(16);
		       
		       holder.date.setTypeface(titleFont);
		       holder.date.setTextSize(16);
		       
		       
		        view.setTag( holder );
			
			} else {
	
		       holder = (ViewHolder) view.getTag();
		       
		       // A recycled view whose holder has no title, such as one built for the search row,
		       // lacks the image-row children, so a fresh image-row view and holder replace it.
		       if( holder.title == null ){
		    	   
		    	   view = inflater.inflate(R.layout.cell_normalimage, null);
				   
			       holder = new ViewHolder();
			       
			       holder.title = (TextView)view.findViewById(R.id.textViewTitle);	       
			       holder.date = (TextView)view.findViewById(R.id.textViewDate);
			       
			       holder.image = (ImageView)view.findViewById(R.id.imageViewControl);
			       holder.progressBar = (ImageView)view.findViewById(R.id.progressBar);
			       
			       holder.layout = (RelativeLayout)view.findViewById(R.id.mainLayout);
			       
			       holder.right = (RelativeLayout)view.findViewById(R.id.layoutDelete);
			       
			       holder.title.setTypeface(titleFont);
			       holder.title.setTextSize(16);
			       
			       holder.date.setTypeface(titleFont);
			       holder.date.setTextSize(16);
			       
			       view.setTag( holder );
		    	   
		       }
		     
			}
			
			
			holder.title.setText(f.title);
		    holder.date.setText(f.category);
		    
		    // Grey marks the row matching selectedPos; every other row is set back to white
		    // explicitly because a recycled view may still carry the grey.
		    if( selectedPos == position ){
		    	holder.layout.setBackgroundColor( Color.parseColor("#AAAAAA") );
		    } else {
		    	holder.layout.setBackgroundColor( Color.parseColor("#FFFFFF") );
		    }
		    
		    // The listener is attached on each bind while editing, replacing the one from the
		    // view's previous row, so a tap deletes the record now shown rather than an older one.
		    if( editing ){
		    	
		    	holder.right.setVisibility(View.VISIBLE);
		    	
		    	final RelativeLayout sel = holder.right;
		    	sel.setOnTouchListener(new View.OnTouchListener() {
		            @Override
		            public boolean onTouch(View v, MotionEvent event) {
		            	
		            	// Touch down greys the delete area as feedback; touch up clears it and
		            	// asks the FavoriteActivity host to delete this record by identity.
		            	// Returning true keeps the rest of the gesture coming to this listener.
		            	if( event.getAction() == MotionEvent.ACTION_DOWN ){
		            		sel.setBackgroundColor( Color.LTGRAY );
		            	}
		            	
		            	if( event.getAction() == MotionEvent.ACTION_UP ){
		            		sel.setBackgroundColor( Color.TRANSPARENT );
		            		activity.runOnUiThread(new Runnable() {
		        			     public void run() {
		        			    	 FavoriteActivity favoriteActivity = (FavoriteActivity)activity;
		        			    	 favoriteActivity.Delete(f.identity);
		            	  }});
		            	}
		               return true;
		            }
		    	}); 
	    	
		    } else {
		    	// INVISIBLE rather than GONE keeps the space of the delete area, so the row's
		    	// layout stays the same in both modes.
		    	holder.right.setVisibility(View.INVISIBLE);
		    }
		    
		    // The progress bar is stored as the image view's tag before the download is started
		    // for this row's thumb URL.
		    holder.image.setTag(holder.progressBar);
		    imageDownloader.download(f.thumb, holder.image);
		    	
		    break;
		    
		    
		    
		case(2): //Noticias sin imagen
			
			if (view == null) {
				
			   view = inflater.inflate(R.layout.cell_normalnotimage, null);
			   
		       holder = new ViewHolder();
		       
		       holder.title = (TextView)view.findViewById(R.id.textViewTitle);	 
		       holder.text = (TextView)view.findViewById(R.id.textViewText);
		       holder.date = (TextView)view.findViewById(R.id.textViewDate);
		       
		       holder.layout = (RelativeLayout)view.findViewById(R.id.mainLayout);
		       
		       holder.right = (RelativeLayout)view.findViewById(R.id.layoutDelete);
		       
		       // Text-only rows use a larger title (18) and separate fonts for date and body text,
		       // where the image row uses size 16 and the title font for both.
		       holder.title.setTypeface(titleFont);
		       holder.title.setTextSize(18);
		       
		       holder.date.setTypeface(dateFont);
		       holder.date.setTextSize(14);
		       
		       holder.text.setTypeface(detailFont);
		       holder.text.setTextSize(16);
		        
		        view.setTag( holder );
		        
			
			} else {
	
		       holder = (ViewHolder) view.getTag();
			}
		    
		    
		    holder.title.setText(f.title);
		    holder.text.setText(f.subtext);
		    // This row shows the record's date, while the image row puts the category in its date
		    // field.
		    holder.date.setText(f.date);
		     
		      
		    
		    if( selectedPos == position ){
		    	holder.layout.setBackgroundColor( Color.parseColor("#AAAAAA") );
		    } else {
		    	holder.layout.setBackgroundColor( Color.parseColor("#FFFFFF") );
		    }
		    
		    if( editing ){
		    	
		    	holder.right.setVisibility(View.VISIBLE);
		    	
		    	final RelativeLayout sel = holder.right;
		    	sel.setOnTouchListener(new View.OnTouchListener() {
		            @Override
		            public boolean onTouch(View v, MotionEvent event) {
		            	
		            	if( event.getAction() == MotionEvent.ACTION_DOWN ){
		            		sel.setBackgroundColor( Color.LTGRAY );
		            	}
		            	
		            	if( event.getAction() == MotionEvent.ACTION_UP ){
		            		sel.setBackgroundColor( Color.TRANSPARENT );
		            		activity.runOnUiThread(new Runnable() {
		        			     public void run() {
		        			    	 
		        			    	FavoriteActivity favoriteActivity = (FavoriteActivity)activity;
			        			    favoriteActivity.Delete(f.identity);
		            	  }});
		            	}
		               return true;
		            }
		    	}); 
	    	
		    } else {
		    	holder.right.setVisibility(View.INVISIBLE);
		    }
		    
		    break;
		}
	    		    
	    
	    // The returned view may be a new one from the image-row replacement above rather than
	    // convertView.
	    return view;
	}
}
