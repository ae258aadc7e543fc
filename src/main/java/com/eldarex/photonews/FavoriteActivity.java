/*
 * Shows the favorite news stored in the local database as a list and opens a tapped item in
 * DetailActivity. getNewsFromDataBase reads the favorites into Field objects. emptyMessage reloads
 * them, hands them to the shared AdapterSimpleNews and switches between the list and an
 * empty-state layout. emptyMessage runs on create, on every resume and after Delete, so the screen
 * reflects the current favorites table whenever it is shown. The edit button flips the adapter's
 * editing flag, which the row click listener checks before navigating.
 */
package com.eldarex.photonews;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarex.utilities.AdapterSimpleNews;
import com.eldarex.utilities.DataBaseManager;
import com.eldarex.utilities.Field;
import com.eldarex.utilities.Utility;

import java.util.ArrayList;

public class FavoriteActivity extends Activity {

    private Activity activity;
    private RelativeLayout empty;
    private ListView listView;
    /**
     * Replaced on each reload, and the same list is assigned to the adapter, so clicks index into
     * whatever emptyMessage loaded last.
     */
    private ArrayList<Field> fields;
    private AdapterSimpleNews adapter;
    ImageView buttonEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_favorite);

        // Kept so the anonymous listeners and Delete can use the activity as a Context.
        activity = this;

        TextView text = findViewById(R.id.textViewHeader);
        text.setText("Mis Noticias");
        Typeface titleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/TCM.TTF");
        text.setTypeface(titleFont);
        text.setTextSize(28);

        listView = findViewById(R.id.listView);
        empty = findViewById(R.id.layoutMessge);
        buttonEdit = findViewById(R.id.botonDeleteFavorites);

        // The adapter is built once from this first load; later reloads swap its fields list
        // instead of creating a new adapter.
        fields = getNewsFromDataBase();
        adapter = new AdapterSimpleNews(activity, fields);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // While editing, row clicks do nothing, so opening a detail never happens in edit
                // mode.
                if( !adapter.editing )
                {
                    adapter.setSelectedPosition(arg2+1);
                    Field f = fields.get(arg2);

                    // A new Field whose identity is "0" is sent as the Category extra alongside
                    // the chosen item, so Field must be usable as an Intent extra.
                    Field fs = new Field();
                    fs.identity = "0";

                    Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
                    intent.putExtra("Field", f);
                    intent.putExtra("Category", fs);
                    startActivityForResult(intent, 0);

                    // The Handler runs on the main thread and undoes the selection set above 100
                    // ms after the detail activity is requested.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            adapter.setSelectedPosition(0);
                        }
                    }, 100);

                }

            }
        });

        // Returning true consumes every touch event, so the toggle happens only on ACTION_UP, with
        // a gray background shown while pressed.
        buttonEdit.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    v.setBackgroundColor(Color.LTGRAY);

                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    v.setBackgroundColor(Color.TRANSPARENT);

                    // The icon is chosen from the new value, keeping it in step with the adapter;
                    // for example, false becomes true and the editaroj image is shown.
                    adapter.setEditing(!adapter.editing);

                    if(adapter.editing)
                        buttonEdit.setImageResource(R.drawable.editaroj);
                    else
                        buttonEdit.setImageResource(R.drawable.editar);
                }

                return true;
            }
        });

        emptyMessage();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads on every resume, so changes made to the favorites table while another screen was
        // in front appear on return.
        emptyMessage();
    }

    public ArrayList<Field> getNewsFromDataBase()
    {
        ArrayList<Field> f = new ArrayList<Field>();
        // A new DataBaseManager is opened for each call and closed on both exit paths.
        DataBaseManager db = new DataBaseManager(this, Utility.getVersion(this));

        Cursor c = db.selectAllFavorites();
        // An empty cursor yields an empty list, never null, after the cursor and database are
        // closed.
        if (!c.moveToFirst())
        {
            c.close();
            db.close();
            return f;
        }

        do
        {
            Field field = new Field();
            // Indices 0 to 6 must match the column order of the selectAllFavorites query; a
            // reordered query would fill the wrong fields.
            field.identity = c.getString(0);
            field.title = c.getString(1);
            field.date = c.getString(2);
            field.link = c.getString(3);
            field.thumb = c.getString(4);
            field.subtext = c.getString(5);
            field.category = c.getString(6);
            f.add(field);
        }
        while (c.moveToNext());

        c.close();
        db.close();

        return f;
    }

    public void emptyMessage()
    {
        // Without a list, the empty layout is shown and no query runs.
        if( fields == null )
        {
            listView.setVisibility(View.INVISIBLE);
            empty.setVisibility(View.VISIBLE);
        }
        else
        {
            // Queries again and points the adapter at the new list before notifyDataSetChanged, so
            // the adapter and the click listener read the same data.
            fields = getNewsFromDataBase();
            adapter.fields = fields;
            adapter.notifyDataSetChanged();

            // Exactly one of the list and the empty layout is visible; INVISIBLE keeps the list's
            // space in the layout.
            if( fields.size() == 0 )
            {
                listView.setVisibility(View.INVISIBLE);
                empty.setVisibility(View.VISIBLE);
            }
            else
            {
                listView.setVisibility(View.VISIBLE);
                empty.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Removes the favorite with this id and confirms with a toast. It then calls emptyMessage so
     * the removed row disappears and the empty layout shows if it was the last one.
     */
    public void Delete(String id)
    {
        DataBaseManager db = new DataBaseManager(activity, Utility.getVersion(activity));
        db.Delete(id);
        db.close();

        Toast t = Toast.makeText(activity, "La noticia fue eliminada de tus Favoritos exitosamente." , Toast.LENGTH_SHORT);
        t.show();

        emptyMessage();
    }
}
