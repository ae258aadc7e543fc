/*
 * Keeps favorite items in one SQLite table inside photonews.db. The table is created on first open
 * and is dropped and rebuilt whenever the schema version given to the constructor rises. Rows are
 * added through insert, removed by their identity value, and read back as a cursor over a subset
 * of columns.
 */
package com.eldarex.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseManager extends SQLiteOpenHelper {
	// TABLA
	public static final String TABLE = "Favorites";
	// ATRIBUTOS
	public static final String TIMESTAMP="timestamp";
	public static final String TITLE="title";
	public static final String DATE="date";
	public static final String LINK="link";
	public static final String SUBTEXT="subtext";
	public static final String THUMB="thumb";
	public static final String COMMENT="comment";
	public static final String VIEWS="views";
	public static final String IDENTITY="identity";
	public static final String DETAIL1="detail1";
	public static final String DETAIL2="detail2";
	public static final String DETAIL3="detail3";
	public static final String DETAIL4="detail4";
	public static final String DETAIL5="detail5";
	
	private static final String DATABASE_NAME = "photonews.db";

	/**
	 * Passing a version higher than the one stored on the device makes the next open run
	 * onUpgrade, which wipes every saved favorite.
	 */
	public DataBaseManager(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except the autoincrement id is TEXT, so views and timestamps are stored as
		// strings.
		db.execSQL("CREATE TABLE "+TABLE+" (id INTEGER PRIMARY KEY AUTOINCREMENT, "+TIMESTAMP+" TEXT, "+TITLE+" TEXT,"+DATE+" TEXT,"+LINK+" TEXT,"+SUBTEXT+" TEXT,"+THUMB+" TEXT,"+COMMENT+" TEXT,"+VIEWS+" TEXT,"+IDENTITY+" TEXT,"+DETAIL1+" TEXT,"+DETAIL2+" TEXT,"+DETAIL3+" TEXT,"+DETAIL4+" TEXT,"+DETAIL5+" TEXT)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TABLE, "Upgrading database, wich will destroy all old data.");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	// METODOS
	public void insert(ContentValues cv, String s) {
		SQLiteDatabase db = getWritableDatabase();
		// The table name comes from the caller, so the ContentValues keys must match that table's
		// columns.
		db.insert(s, null, cv);
	}
	public void Delete(String identity){
		SQLiteDatabase db = getWritableDatabase();
		// The identity is bound as a parameter, and every row that shares it is removed.
		db.execSQL("DELETE FROM "+DataBaseManager.TABLE +" WHERE identity = ?", new Object[] {identity});
	}
	// SELECTS
	public Cursor selectAllFavorites() {
		SQLiteDatabase db = getReadableDatabase();
		// The columns come back in the order identity, title, date, link, thumb, subtext, detail1,
		// and index-based reads rely on that order; the caller must close the cursor.
		Cursor cursor = db.query(DataBaseManager.TABLE, new String[] {DataBaseManager.IDENTITY,DataBaseManager.TITLE,DataBaseManager.DATE,DataBaseManager.LINK,DataBaseManager.THUMB,DataBaseManager.SUBTEXT,DataBaseManager.DETAIL1}, null, null, null, null, null);
		return cursor;
	}
}
