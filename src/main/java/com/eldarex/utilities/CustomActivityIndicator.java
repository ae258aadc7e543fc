/*
 * Draws a loading animation of seven grey dots in a row with a red dot stepping across them. The
 * constructor builds the dots inside an inflated layout that callers get from getIndicator. Start
 * schedules a timer that moves the red dot one slot every 300 ms, and Stop cancels it.
 */
package com.eldarex.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldarex.photonews.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomActivityIndicator extends View {

	
	ImageView loading;
	
	Timer timer;
	
	int fase = 0;
	
	Activity activity;
	
	private LayoutInflater inflater;
	View layoutInflated;
	
	public View getIndicator(){
		return layoutInflated;
	}
	
	public CustomActivityIndicator( Activity activity ) {
		
		super(activity.getApplicationContext());
		
		this.activity = activity;
		
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		layoutInflated = inflater.inflate(R.layout.customactivityindicator, null);
		
        RelativeLayout r = (RelativeLayout)layoutInflated.findViewById(R.id.mainLayout);
        
        int aux = 0;
		
		// Each grey dot gets a left padding of 25 dp times its index, so in the shared
		// RelativeLayout they sit at 0, 25, up to 150 dp.
		for( int x=0; x<7; x++ ){
			
			ImageView i = new ImageView( activity.getApplicationContext() );
			i.setImageResource(R.drawable.loadinggris);
			i.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			i.setPadding( Utility.GetDIP(activity, 25) * x , Utility.GetDIP(activity, 15) , 0, Utility.GetDIP(activity, 15));
			
			r.addView(i);
			
			aux += i.getWidth() + Utility.GetDIP(activity, 25) ;
		}
		
		// The whole row is shifted right by half of the screen width left over after aux.
		r.setPadding( ( Utility.GetDisplayMetrics(activity).widthPixels - aux ) /2 , 0, 0, 0);
		
		loading = new ImageView( activity.getApplicationContext() );
		loading.setImageResource(R.drawable.loadingrojo);
		loading.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
	}
	
	
	/**
	 * Resets the red dot to the first slot and starts a new timer firing at once and then every
	 * 300 ms.
	 */
	public void Start(){
		
		fase = 0;
		
		timer = new Timer();
		timer.schedule(new Task(), 0, 300);
	}
	
	/**
	 * Any exception, such as a null timer when Start was never called, is swallowed.
	 */
	public void Stop(){
		try{
			timer.cancel();
			timer.purge();
		}catch(Exception e){}
	}
	
	private class Task extends TimerTask {

		@Override
		public void run() {

			try {

				activity.runOnUiThread(new Runnable() {
					public void run() {

						loading.setPadding(
								Utility.GetDIP(activity, 25) * fase,
								Utility.GetDIP(activity, 15), 0, 0);

						// The red dot is added to the layout on the first tick, on the UI thread
						// like every change to it.
						if( loading.getParent() == null){
							 RelativeLayout r = (RelativeLayout)layoutInflated.findViewById(R.id.mainLayout);
							 r.addView(loading);
						}
					}
				});

				// fase cycles 0 to 6, one step per tick, matching the seven grey dots, then wraps
				// back to the first.
				if (fase < 6) {
					fase++;
				} else {
					fase = 0;
				}
				
			} catch (Exception e) {
				
			}
		}

	}
}
