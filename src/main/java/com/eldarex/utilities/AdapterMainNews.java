/*
 * Binds a list of news Field items to row views for a list widget, choosing among five row
 * layouts: a large-image first row, image rows, text-only rows, two-story rows that pair fields
 * with rightfields at the same index, and a trailing loading row holding a shared
 * CustomActivityIndicator. getCount, getViewTypeCount and getItemViewType all depend on
 * needIndicator, which compares the category's declared count with how many stories are already
 * held. The public rightfields list is not set by the constructor and must be assigned before the
 * list queries the adapter. setSelectedPosition records a highlighted row and a touch x, then
 * triggers a redraw in which getView shades that row or one half of it.
 */
package com.eldarex.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarex.photonews.R;

import java.util.ArrayList;

public class AdapterMainNews extends BaseAdapter{

	private Activity activity;
	
	private LayoutInflater inflater;
	public final ImageDownloader imageDownloader;
	public ArrayList<Field> fields;
	/**
	 * Read by index alongside fields: an entry whose identity is not "-" turns that row into a
	 * two-story row and also counts toward the total in needIndicator.
	 */
	public ArrayList<Field> rightfields;
	/**
	 * An identity of "0" makes needIndicator always true; otherwise its count string is parsed as
	 * the total number of stories.
	 */
	public Field selectCategory;
	private CustomActivityIndicator indicator;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPos = -1;
	Typeface titleFont;
	Typeface detailFont;
	Typeface dateFont;
	/**
	 * Screen x of the last selection, compared with half the display width to pick which half of a
	 * two-story row to shade.
	 */
	int touchx=0;
	
	/**
	 * The indicator is started here, so it is already running when the loading row is first shown;
	 * the three typefaces are loaded once and reused by every row.
	 */
	public AdapterMainNews(Activity activity, ArrayList<Field> fields, Field category) {
		this.activity = activity;
		this.fields = fields;
		this.selectCategory = category;
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = new ImageDownloader(activity, true);
		indicator = new CustomActivityIndicator(activity);
		indicator.Start();
		
		titleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-CondBold.ttf");
		detailFont = Typeface.createFromAsset(activity.getAssets(), "fonts/arial_0.ttf");
		dateFont = Typeface.createFromAsset(activity.getAssets(), "fonts/arialbd_0.ttf");
		
	}
	
	/**
	 * The position is shifted down by one before it is stored, so pos 3 highlights adapter row 2;
	 * notifyDataSetChanged makes getView redraw the rows with the new highlight.
	 */
	public void setSelectedPosition(int pos, int x) {
		selectedPos = pos-1;
		touchx = x;
		notifyDataSetChanged();
	}
	
	@Override
	public int getViewTypeCount() {
		// Type 4 exists only while needIndicator is true, so the count is 5 with the loading row
		// and 4 without.
		return !needIndicator() ? 4 : 5;
	}
	@Override
	public int getItemViewType(int position) {
		
        // Checks run in order: the position just past the last field is the loading row (4) when
        // needed; position 0 is always the big-image row (0); a thumb of "-" gives the text-only
        // row (2); a rightfields entry at that index whose identity is not "-" gives the two-story
        // row (3); anything else is a normal image row (1). For example, position 5 with thumb
        // "a.jpg" and only 3 rightfields falls through to 1.
        return position == fields.size() && needIndicator() ? 4 : position == 0 ? 0 : fields.get(position).thumb.equals("-") ? 2 : position<rightfields.size() && !rightfields.get(position).identity.equals("-") ? 3 : 1;
	}
	
    @Override
    public int getCount() {
    	// One extra row for the loading indicator follows the last field while more stories
    	// remain.
    	return !needIndicator() ? fields.size() : fields.size()+1;
    }
    
    public boolean needIndicator() {
    	// For a category whose identity is "0", the method always answers true.
    	if(!selectCategory.identity.equals("0")) {
    		int r = 0;
    		for(int x=0; x<rightfields.size(); x++)
    			if(!rightfields.get(x).identity.equals("-"))
    				r++;
    		// r counts rightfields entries whose identity is not "-"; with count "30", 20 fields
    		// and r = 5 this tests 30 > 27, so true. A count that is not a number makes
    		// Integer.valueOf throw NumberFormatException.
    		return Integer.valueOf(selectCategory.count) > fields.size()+2+r;
    	}
    	return true;
    }

    @Override
    public Object getItem(int position) {
    	// Rows are read straight from fields in getView, so no item object or id is exposed.
    	return null;
    }

    @Override
    public long getItemId(int position) {
    	return 0;
    }
	
    /**
     * Holds a row's child views in its tag so recycled rows skip findViewById; each layout fills
     * only the members it uses and leaves the rest null.
     */
    static class ViewHolder {
        TextView title, text, date, title2, date2, searchText;
        ImageView image, progressBar, image2, progressBar2;
        CustomActivityIndicator indicator;
        RelativeLayout layout, left, right;
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		ViewHolder holder;
		Field field = null;
		Field field2 = null;
		v = convertView;
		
		// field stays null for the loading row at position fields.size(); only the indicator case
		// runs there, and it never reads field.
		if(position < fields.size()) {
			field = fields.get(position);
			if(position < rightfields.size())
				field2 = rightfields.get(position);
		}
		
		switch(getItemViewType(position)) {

		case 0: // Big Image Item
			if(v == null) {
				v = inflater.inflate(R.layout.cell_bigimage, null);
				holder = new ViewHolder();
				holder.title = (TextView) v.findViewById(R.id.textViewTitle);
				holder.image = (ImageView) v.findViewById(R.id.imageViewControl);
				holder.progressBar = (ImageView) v.findViewById(R.id.progressBar);
				holder.layout = (RelativeLayout) v.findViewById(R.id.mainLayout);
				// Typeface and size are applied only when the view is inflated; recycled views
				// keep them, and only text, background and image change on each bind.
				holder.title.setTypeface(titleFont);
		        holder.title.setTextSize(24);
				v.setTag(holder);
			}
			else {
				holder = (ViewHolder)v.getTag();
			}
			holder.title.setText(field.title);
			Log.w("BigCellTitle", field.title);
			// The selected row turns grey; others are reset to transparent because a recycled view
			// may still carry the grey from a previous row.
			if(selectedPos == position)
				holder.layout.setBackgroundColor(Color.parseColor("#AAAAAA"));
			else
				holder.layout.setBackgroundColor(Color.TRANSPARENT);
			// The progress view is stored in the image's tag before download is called, since
			// download receives only the image view.
			holder.image.setTag(holder.progressBar);
	        imageDownloader.download(field.thumb, holder.image);
			break;
		case 1: // Normal Image Item
			if(v == null)
			{
				v = inflater.inflate(R.layout.cell_normalimage, null);
				holder = new ViewHolder();
				holder.title = (TextView) v.findViewById(R.id.textViewTitle);
				holder.date = (TextView) v.findViewById(R.id.textViewDate);
				holder.image = (ImageView) v.findViewById(R.id.imageViewControl);
				holder.progressBar = (ImageView) v.findViewById(R.id.progressBar);
				holder.layout = (RelativeLayout) v.findViewById(R.id.mainLayout);
				holder.title.setTypeface(titleFont);
		        holder.title.setTextSize(16);
		        holder.date.setTypeface(titleFont);
		        holder.date.setTextSize(16);
				v.setTag(holder);
			}
			else{
				holder = (ViewHolder)v.getTag();
				// A recycled view without a title belongs to another layout; inflate a fresh one
				if( holder.title == null ){
					v = inflater.inflate(R.layout.cell_normalimage, null);
					holder = new ViewHolder();
					holder.title = (TextView) v.findViewById(R.id.textViewTitle);
					holder.date = (TextView) v.findViewById(R.id.textViewDate);
					holder.image = (ImageView) v.findViewById(R.id.imageViewControl);
					holder.progressBar = (ImageView) v.findViewById(R.id.progressBar);
					holder.layout = (RelativeLayout) v.findViewById(R.id.mainLayout);
					holder.title.setTypeface(titleFont);
			        holder.title.setTextSize(16);
			        holder.date.setTypeface(titleFont);
			        holder.date.setTextSize(16);
					v.setTag(holder);
				}
			}
			holder.title.setText(field.title);
			holder.date.setText(field.category);
			
			// Unselected image rows are reset to white, unlike the transparent background of the
			// big row.
			if(selectedPos == position)
				holder.layout.setBackgroundColor(Color.parseColor("#AAAAAA"));
			else
				holder.layout.setBackgroundColor(Color.WHITE);
			holder.image.setTag(holder.progressBar);
	        imageDownloader.download(field.thumb, holder.image);
			break;
		case 2: // Normal no Image Item
			if(v == null) {
				v = inflater.inflate(R.layout.cell_normalnotimage, null);
				holder = new ViewHolder();
				holder.title = (TextView) v.findViewById(R.id.textViewTitle);
				holder.date = (TextView) v.findViewById(R.id.textViewDate);
				holder.text = (TextView) v.findViewById(R.id.textViewText);
				holder.layout = (RelativeLayout) v.findViewById(R.id.mainLayout);
				holder.title.setTypeface(titleFont);
			    holder.title.setTextSize(18);
			    holder.date.setTypeface(dateFont);
			    holder.date.setTextSize(14);
			    holder.text.setTypeface(detailFont);
			    holder.text.setTextSize(16);
				v.setTag(holder);
			}
			else
				holder = (ViewHolder)v.getTag();
			holder.title.setText(field.title);
			// Text-only rows show subtext and date and start no image download.
			holder.text.setText(field.subtext);
			holder.date.setText(field.date);
			if(selectedPos == position) {
				holder.layout.setBackgroundColor(Color.parseColor("#AAAAAA"));
			}
			else
				holder.layout.setBackgroundColor(Color.WHITE);
			break;
		case 3: // Double News Item
			if(v == null) {
				v = inflater.inflate(R.layout.cell_doublenews, null);
				holder = new ViewHolder();
				holder.left = (RelativeLayout) v.findViewById(R.id.layoutLeft);
				holder.title = (TextView) v.findViewById(R.id.textViewTitleLeft);
				holder.date = (TextView) v.findViewById(R.id.textViewDateLeft);
				holder.image = (ImageView) v.findViewById(R.id.imageViewControlLeft);
				holder.progressBar = (ImageView) v.findViewById(R.id.progressBarLeft);
				holder.right = (RelativeLayout) v.findViewById(R.id.layoutRight);
				holder.title2 = (TextView) v.findViewById(R.id.textViewTitleRight);
				holder.date2 = (TextView) v.findViewById(R.id.textViewDateRight);
				holder.image2 = (ImageView) v.findViewById(R.id.imageViewControlRight);
				holder.progressBar2 = (ImageView) v.findViewById(R.id.progressBarRight);
				holder.title.setTypeface(titleFont);
			    holder.title.setTextSize(18);
			    holder.date.setTypeface(dateFont);
			    holder.date.setTextSize(12);
			    holder.title2.setTypeface(titleFont);
			    holder.title2.setTextSize(18);
			    holder.date2.setTypeface(dateFont);
			    holder.date2.setTextSize(12);
				v.setTag(holder);
			}
			else
				holder = (ViewHolder)v.getTag();
			holder.title.setText(field.title);
			holder.date.setText(field.date);
			// field2 is non-null here because this case is only chosen when rightfields has an
			// entry at this position.
			holder.title2.setText(field2.title);
			holder.date2.setText(field2.date);
			holder.image.setTag(holder.progressBar);
	        imageDownloader.download(field.thumb, holder.image);
	        // Each half gets its own progress view in its tag and its own download.
	        holder.image2.setTag(holder.progressBar2);
	        imageDownloader.download(field2.thumb, holder.image2);
			
			// Highlight the half of the row that was touched
			if(selectedPos == position) {
				// On a 1080-pixel-wide screen, a touch at x = 600 exceeds 540 and shades the right
				// half, while x = 540 or less shades the left.
				if(touchx > Utility.GetDisplayMetrics(activity).widthPixels / 2) {
					holder.right.setBackgroundColor(Color.parseColor("#AAAAAA"));
					holder.left.setBackgroundColor(Color.WHITE);
				}
				else {
					holder.left.setBackgroundColor(Color.parseColor("#AAAAAA"));
					holder.right.setBackgroundColor(Color.WHITE);
				}
			}
			else {
				// Both halves are cleared because the recycled view may hold shading from another
				// row.
				holder.right.setBackgroundColor(Color.WHITE);
				holder.left.setBackgroundColor(Color.WHITE);
			}
			
			break;
		case 4: // Indicator Item
			if(v == null) {
				v = inflater.inflate(R.layout.customactivityindicator, null);
				holder = new ViewHolder();
				// Every loading row reuses the adapter's single indicator started in the
				// constructor rather than creating a new one.
				holder.indicator = indicator;
				// Keeps the indicator's left padding and zeroes its top, right and bottom padding.
				holder.indicator.getIndicator().setPadding(holder.indicator.getIndicator().getPaddingLeft(), 0, 0, 0);
				RelativeLayout r = (RelativeLayout)v.findViewById(R.id.mainLayout);
				// The shared indicator view can only have one parent
				if(holder.indicator.getIndicator().getParent() != null)
				{
				     RelativeLayout layout = (RelativeLayout) holder.indicator.getIndicator().getParent();
				     // removeAllViews clears every child of the old parent, not only the
				     // indicator, before the indicator is added to the new row.
				     layout.removeAllViews();
				}
				r.addView(holder.indicator.getIndicator());
				v.setTag(holder);
			}
			else
				holder = (ViewHolder)v.getTag();
			break;
		}
		
		return v;
	}	
}
