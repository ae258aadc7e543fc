/*
 * Binds a list of section Field items to rows with three layouts: a cover at position 0, section
 * headers for fields whose type is "SectionHeader", and section rows that show a title over a
 * downloaded thumbnail, with an overlay image marking the selected row. The constructor without a
 * list builds a fixed sample list, while the other uses the caller's list as given.
 * setSelectedPosition stores a row index and triggers a redraw in which getView swaps the overlay
 * drawable.
 */
package com.eldarex.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.photonews.R;

import java.util.ArrayList;

public class AdapterSections extends BaseAdapter{

	private Activity activity;
	
	private LayoutInflater inflater;
	public final ImageDownloader imageDownloader;
	/**
	 * Row data read by index; position 0 is always drawn as the cover, whatever that entry holds.
	 */
	private ArrayList<Field> fields;
	private CustomActivityIndicator indicator;
	private int selectedPos = -1;
	Typeface titleFont;
	Typeface detailFont;
	Typeface dateFont;
	
	/**
	 * Builds eight sample entries in list order: an empty first entry for the cover row, then
	 * header f2 with three sections and header f3 with two more. Its ImageDownloader gets false as
	 * its second argument, where the other constructor passes true.
	 */
	public AdapterSections(Activity activity) {
		this.activity = activity;
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = new ImageDownloader(activity, false);
		indicator = new CustomActivityIndicator(activity);
		indicator.Start();
		
		titleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/TCM.TTF");
		detailFont = Typeface.createFromAsset(activity.getAssets(), "fonts/arial_0.ttf");
		dateFont = Typeface.createFromAsset(activity.getAssets(), "fonts/arialbd_0.ttf");
		
		// Sample sections
			Field f, f2, f3, f4, f5, f6, f7;
			// f carries no data; it only fills position 0, which getView draws as the cover
			// without reading any field.
			f = new Field();
			f2 = new Field();
			f2.title = "Categoria Fulano";
			f2.type = "SectionHeader";
			
			f3 = new Field();
			f3.title = "Categoria Otros";
			f3.type = "SectionHeader";
			
			f4 = new Field();
			f4.title = "DMODA2012";
			f4.subtext = "Esto es un ejemplo de lo que va en esta...";
			
			f5 = new Field();
			f5.title = "CULTURA";
			f5.subtext = "Esto es un ejemplo de lo que va en esta...";
			
			f6 = new Field();
			f6.title = "DEPORTES";
			f6.subtext = "Esto es un ejemplo de lo que va en esta...";
			
			f7 = new Field();
			f7.title = "CINE";
			f7.subtext = "Esto es un ejemplo de lo que va en esta...";
			
			Field f8 = new Field();
			f8.title = "ECONOMIA";
			f8.subtext = "Esto es un ejemplo de lo que va en esta...";
			
			fields = new ArrayList<Field>();
			fields.add(f);
			fields.add(f2);
			fields.add(f4);
			fields.add(f5);
			fields.add(f6);
			
			fields.add(f3);
			fields.add(f7);
			fields.add(f8);
	}
	
	/**
	 * Uses the caller's list directly; the typefaces match those of the sample constructor.
	 */
	public AdapterSections(Activity activity, ArrayList<Field> fields) {
		this.activity = activity;
		this.fields = fields;
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = new ImageDownloader(activity, true);
		indicator = new CustomActivityIndicator(activity);
		indicator.Start();
		
		titleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/TCM.TTF");
		detailFont = Typeface.createFromAsset(activity.getAssets(), "fonts/arial_0.ttf");
		dateFont = Typeface.createFromAsset(activity.getAssets(), "fonts/arialbd_0.ttf");
		
	}
	
	/**
	 * The position is stored unchanged, so pos 3 highlights row 3, and the rows are redrawn.
	 */
	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	@Override
	public int getItemViewType(int position) {
		
        // Position 0 is the cover (0) before any field is checked; elsewhere a type of
        // "SectionHeader" gives a header (1) and any other type a section row (2). In the sample
        // list, position 5 (f3) is a header.
        return position == 0 ? 0 : fields.get(position).type.equals("SectionHeader") ? 1 : 2;
	}
	
    @Override
    public int getCount() {
    	// Every row comes from fields; unlike the news adapter, there is no extra loading row.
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
     * Holds the title, thumbnail and overlay views; header rows fill only title.
     */
    static class ViewHolder {
        TextView title, text;
        ImageView image, imageViewLayer;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ViewHolder holder;
		Field field = null;
		v = convertView;
		
		if(position < fields.size()) {
			field = fields.get(position);
		}

		switch(getItemViewType(position)) {

		case 0: // Cover Item
			// The cover layout has no per-row content, so it is inflated without a holder and
			// nothing is rebound.
			if(v == null) {
				v = inflater.inflate(R.layout.cell_portada, null);
			}
			else {
				holder = (ViewHolder)v.getTag();
			}
			break;
		case 1: // Section Header
			if(v == null)
			{
				v = inflater.inflate(R.layout.cell_sectionheader, null);
				holder = new ViewHolder();
				holder.title = (TextView) v.findViewById(R.id.textViewTitle);
				holder.title.setTypeface(titleFont);
		        holder.title.setTextSize(16);
				v.setTag(holder);
			}
			else
				holder = (ViewHolder)v.getTag();
			// Header titles are shown in upper case, so "Categoria Fulano" appears as "CATEGORIA
			// FULANO".
			holder.title.setText(field.title.toUpperCase());
			break;
		case 2: // Normal Item
			if(v == null) {
				v = inflater.inflate(R.layout.cell_section, null);
				holder = new ViewHolder();
				holder.title = (TextView) v.findViewById(R.id.textViewTitle);
				holder.image = (ImageView) v.findViewById(R.id.imageViewControl);
				holder.imageViewLayer = (ImageView) v.findViewById(R.id.imageViewLayer);
				holder.title.setTypeface(titleFont);
				holder.title.setTextSize(39);
				v.setTag(holder);
			}
			else
				holder = (ViewHolder)v.getTag();
			// The overlay drawable is set on every bind, selected or not, so a recycled row drops
			// the previous highlight.
			if(selectedPos == position)
				holder.imageViewLayer.setImageResource(R.drawable.bartranro);
			else
				holder.imageViewLayer.setImageResource(R.drawable.bartran);
			holder.title.setText(field.title);
			// The thumbnail is downloaded straight into the image view; unlike the news adapter,
			// no progress view is attached through the tag.
			imageDownloader.download(field.thumb, holder.image);
			break;
		}
		
		return v;
	}

}
