/*
 * Shows an about screen: it styles its text views with two asset fonts, fills in the installed
 * version name and makes three image buttons act as links. initialize wires everything once from
 * onCreate and registers the activity itself as the touch listener of all three buttons. onTouch
 * tells the buttons apart by view identity and opens the matching address through an ACTION_VIEW
 * intent.
 */
package com.eldarex.photonews;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class InfoActivity extends Activity implements View.OnTouchListener
{
    /**
     * Kept so onTouch can start activities through a stored Context.
     */
    private Activity activity;
    private TextView textViewTitle, textViewDetail, textViewDevelop, textViewDesigned, textViewVersion;
    private ImageView buttonFacebook, buttonTwitter, buttonWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_info);

        activity = this;
        initialize();
    }

    private void initialize()
    {
        // The title font is applied to four views and the detail font only to the detail text.
        Typeface titleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/tertre-xbol.otf");
        Typeface detailFont = Typeface.createFromAsset(activity.getAssets(), "fonts/arial_0.ttf");

        textViewTitle = findViewById(R.id.textViewTitle);
        textViewDetail = findViewById(R.id.textViewDetail);
        textViewDevelop = findViewById(R.id.textViewDevelop);
        textViewDesigned = findViewById(R.id.textViewDesigned);
        textViewVersion = findViewById(R.id.textViewVersion);

        textViewTitle.setTypeface(titleFont);
        textViewTitle.setTextSize(19);
        textViewDetail.setTypeface(detailFont);
        textViewDetail.setTextSize(14);
        textViewDevelop.setTypeface(titleFont);
        textViewDevelop.setTextSize(15);
        textViewDesigned.setTypeface(titleFont);
        textViewDesigned.setTextSize(15);
        textViewVersion.setTypeface(titleFont);
        textViewVersion.setTextSize(15);

        // "1.0" is shown only if the package manager cannot find this app's own package; the empty
        // catch keeps this fallback.
        String appVersion = "1.0";

        try
        {
            // Flags 0 request basic PackageInfo, which is enough to read versionName.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        textViewVersion.setText("Version " + appVersion);

        buttonFacebook = findViewById(R.id.buttonFacebook);
        buttonTwitter = findViewById(R.id.buttonTwitter);
        buttonWeb = findViewById(R.id.buttonWeb);

        // One listener serves all three buttons, so onTouch has to compare v against each field.
        buttonFacebook.setOnTouchListener(this);
        buttonTwitter.setOnTouchListener(this);
        buttonWeb.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            v.setBackgroundColor(Color.parseColor("#AAAAAA"));

        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            v.setBackgroundColor(Color.TRANSPARENT);

            // These are separate ifs, but v matches at most one button, so at most one intent
            // starts per release.
            if( v == buttonFacebook )
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplenews"));
                activity.startActivity(browserIntent);
            }

            if( v == buttonTwitter )
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplenews"));
                activity.startActivity(browserIntent);
            }

            if( v == buttonWeb )
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.news.example"));
                activity.startActivity(browserIntent);
            }
        }

        // Returning true consumes every touch, so these buttons get no separate click events.
        return true;
    }
}
