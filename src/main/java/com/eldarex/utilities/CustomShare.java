/*
 * Offers actions on one news record: sending it by mail, sharing it through the system chooser, or
 * toggling it in the saved favourites. Favorite flips between insert and delete based on
 * isfavorite, which the caller sets to match the stored state before the first call.
 */
package com.eldarex.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.Toast;

public class CustomShare {
	
	/**
	 * Starts false, so the first Favorite call inserts unless the caller has set it to true.
	 */
	public boolean isfavorite = false;
	
	Activity activity;
	Field field;
	
	public CustomShare( Activity activity, Field field ){
		this.activity = activity;
		this.field = field;
	}
	
	public void ShareFacebook(){
	}
	
	public void ShareTwitter(){
	}
	
	public void ShareEmail(){
		
		Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle mail.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_SUBJECT, "PhotoNews.do - " + field.title );
        
        String body = "PhotoNews App | Android" +
        		"\nArtículo: " + field.title + 
        		"\nLink: " + field.link;
        
        i.putExtra(Intent.EXTRA_TEXT, body);
        try {
        	activity.startActivity(Intent.createChooser(i, "Compartir via correo"));
        } catch (ActivityNotFoundException ex) {
    	   Toast.makeText(activity, "Hubo un error ejecutando la accion. Es posible que no tenga configurado un cliente de correos.", Toast.LENGTH_SHORT).show();
    	}
	}
	
	public void ChooseShare(){
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		
		intent.putExtra(Intent.EXTRA_TEXT, "Photonews.do - " + field.title + " - " + field.link);
		
		activity.startActivity(Intent.createChooser(intent, "Compartir noticia"));
		
	}
	
	public void Favorite(){
		
		if( !isfavorite ){
			
			// Each call opens its own database connection and closes it once the write is done.
			DataBaseManager db = new DataBaseManager(activity, Utility.getVersion(activity));
			
			ContentValues cv = new ContentValues();
			cv.put("identity", field.identity);
			cv.put("timestamp", field.timestamp);
			cv.put("title", field.title);
			cv.put("date", field.date);
			cv.put("comment", field.comment);
			cv.put("subtext", field.subtext);
			cv.put("link", field.link);
			cv.put("thumb", field.thumb);
			cv.put("views", field.views);
			// The category is stored in detail1; detail2 to detail5 are stored as empty strings.
			cv.put("detail1", field.category);
			cv.put("detail2", "");
			cv.put("detail3", "");
			cv.put("detail4", "");
			cv.put("detail5", "");
			
			db.insert(cv, "Favorites");
			
			db.close();  
			
			isfavorite = true;
			
			Toast t = Toast.makeText(activity, "La noticia fue guardada en tus Favoritos exitosamente.", Toast.LENGTH_SHORT);
	        t.show();
		} else {
			
			//Delete Favorite
			DataBaseManager db = new DataBaseManager(activity, Utility.getVersion(activity));
   	    	// Removal matches the record by identity only.
   	    	db.Delete(field.identity);
   	    	db.close();
   	    	
   	        isfavorite = false;
			
			Toast t = Toast.makeText(activity, "La noticia fue eliminada de tus Favoritos exitosamente.", Toast.LENGTH_SHORT);
	        t.show();
		}
		
		
	}
	
	
}
