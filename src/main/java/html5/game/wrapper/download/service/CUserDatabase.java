/*
 * Stores string values under int keys in the user_info table. Each get or update opens the
 * database, works inside a transaction and closes it again, so the calls are independent, but each
 * one pays for an open. KEY_DOWNLOAD_SIZE and KEY_FILE_SIZE are the keys used for download
 * progress.
 */
package html5.game.wrapper.download.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class CUserDatabase {
	private DBOpenHelperUserData openHelperUD;
	
	public final static int KEY_DOWNLOAD_SIZE	= 3;
	public final static int KEY_FILE_SIZE		= 4;
	
	public CUserDatabase(Context context) {
		this.openHelperUD = new DBOpenHelperUserData(context);
	}
	
	@SuppressLint("UseSparseArrays")
	public String get(int key) {
		SQLiteDatabase db = openHelperUD.getWritableDatabase();
		Cursor cursor = null;
		Map<Integer, String> result = new HashMap<Integer, String>();
		db.beginTransaction();
		try{
			cursor = db.rawQuery("SELECT * FROM user_info WHERE key = ?", new String[]{Integer.toString(key)});
			if(cursor.moveToNext()){
				result.put(cursor.getInt(0), cursor.getString(1));
			}
			return result.get(key);
		}
		finally
       {
           if (cursor != null) cursor.close();
           // No setTransactionSuccessful here, so the read-only transaction ends as a rollback,
           // which changes nothing.
           db.endTransaction();
           db.close();
       }
	}
	
	@SuppressLint("UseSparseArrays")
	public void update(int key, String val) {
		SQLiteDatabase db = openHelperUD.getWritableDatabase();
		Map<Integer, String> result = new HashMap<Integer, String>();
		// insert or update
		Cursor cursor = null;
		db.beginTransaction();
		try{
			cursor = db.rawQuery("SELECT key, value FROM user_info WHERE key = ?", new String[]{Integer.toString(key)});
			if(cursor.moveToNext()){
				result.put(cursor.getInt(0), cursor.getString(1));
			}
			if(result.isEmpty()){
				db.execSQL("INSERT INTO user_info(value, key) values(?, ?)", new Object[]{val, key});
			}
			else{
				db.execSQL("UPDATE user_info SET value = ? WHERE key = ?", new Object[] {val, key} );
			}
			// Must come before endTransaction; otherwise the insert or update is rolled back.
			db.setTransactionSuccessful();
		}
		finally
		{
			if (cursor != null) cursor.close();
			db.endTransaction();
			db.close();
		}
	}
}
