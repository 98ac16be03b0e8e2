package html5.game.wrapper.download.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the user database; its user_info table holds key first and value second, as
 * CUserDatabase reads them by position.
 */
public class DBOpenHelperUserData extends SQLiteOpenHelper {
	private static final String DB_NAME = "user_data.db";
	private static final int VERSION = 1;

	public DBOpenHelperUserData(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS user_info (key INTEGER PRIMARY KEY, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS user_info");
		onCreate(db);
	}
}
