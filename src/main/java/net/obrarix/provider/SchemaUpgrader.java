/*
 * Holds the static hooks AudikoDatabaseHelper calls during create, open and upgrade. The three
 * lifecycle hooks have empty bodies, and dropAllTables drops tables by name and then rebuilds the
 * schema by calling the helper's onCreate.
 */
package net.obrarix.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SchemaUpgrader {

	private static final String TAG = SchemaUpgrader.class.getSimpleName();

	/** Called from SQLiteOpenHelper.onOpen(). */
	public static void onOpened() {
	}

	/** Called from SQLiteOpenHelper.onCreate() before any tables have been created. */
	public static void beforeCreate() {
	}

	/** Called from SQLiteOpenHelper.onCreate() after all tables have been created. */
	public static void afterCreate() {
	}

	/** Drops the tables and re-creates the database schema. */
	public static void dropAllTables(Context context, SQLiteDatabase db) {
		// DROP TABLE IF EXISTS makes each statement do nothing for an absent table, so the method
		// can run on a partly built database.
		db.execSQL("DROP TABLE IF EXISTS " + AudikoDatabaseHelper.Tables.RINGTONE);
		db.execSQL("DROP TABLE IF EXISTS " + AudikoDatabaseHelper.Tables.PRODUCT);
		db.execSQL("DROP TABLE IF EXISTS " + AudikoDatabaseHelper.Tables.RECENT_SEARCH);
		db.execSQL("DROP TABLE IF EXISTS " + AudikoDatabaseHelper.Tables.SEARCH_RESULTS);
		db.execSQL("DROP TABLE IF EXISTS " + AudikoDatabaseHelper.Tables.LOCAL_TRACK);
		db.execSQL("DROP TABLE IF EXISTS " + AudikoDatabaseHelper.Tables.LOCAL_ARTIST);
		db.execSQL("DROP TABLE IF EXISTS " + AudikoDatabaseHelper.Tables.CHART);
		db.execSQL("DROP TABLE IF EXISTS " + AudikoDatabaseHelper.Tables.GENRE);
		db.execSQL("DROP TABLE IF EXISTS " + AudikoDatabaseHelper.Tables.COLLECTION);
		db.execSQL("DROP TABLE IF EXISTS " + AudikoDatabaseHelper.Tables.WALLPAPER_COLLECTION);
		db.execSQL("DROP TABLE IF EXISTS " + AudikoDatabaseHelper.Tables.WALLPAPER);
		// Reaches onCreate through getInstance with the given context and runs it on the same db
		// handle, so the recreated tables land in the database being upgraded.
		AudikoDatabaseHelper.getInstance(context).onCreate(db);
	}
}
