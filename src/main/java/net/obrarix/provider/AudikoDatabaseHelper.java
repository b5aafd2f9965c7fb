/*
 * Opens the app's SQLite database through one shared helper built on the application context.
 * onCreate creates the twelve tables listed in Tables, and onUpgrade passes control to
 * SchemaUpgrader.dropAllTables, which drops tables and calls back into onCreate. Both constructors
 * are private, so getInstance is the only way to get the helper, and the first call fixes the
 * context and error handler for the rest of the process. SchemaUpgrader's hooks run before and
 * after table creation and after every open.
 */
package net.obrarix.provider;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

/**
 * Single-instance SQLiteOpenHelper for "obrarix.db". The schema lives in Tables, and any version
 * change wipes and recreates it.
 */
public class AudikoDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = AudikoDatabaseHelper.class.getSimpleName();

	/**
	 * Created on the first getInstance call and reused after that; the synchronized getInstance
	 * guards access through the class lock.
	 */
	private static AudikoDatabaseHelper sInstance;

	/**
	 * Application context kept so onUpgrade can hand it to SchemaUpgrader.dropAllTables, which
	 * uses it to reach this same instance again.
	 */
	private final Context context;
	private final SchemaUpgrader schemaUpgrader;

	public static synchronized AudikoDatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			// Keeping the application context instead of the caller's means the helper never holds
			// an Activity for the life of the process.
			final Context appContext = context.getApplicationContext();
			// API levels below 11 lack the SQLiteOpenHelper constructor that takes a
			// DatabaseErrorHandler, so this branch picks the constructor the running platform
			// supports.
			if (Build.VERSION.SDK_INT < 11) {
				sInstance = new AudikoDatabaseHelper(appContext);
			} else {
				sInstance = new AudikoDatabaseHelper(appContext, new DefaultDatabaseErrorHandler());
			}
		}
		return sInstance;
	}

	private AudikoDatabaseHelper(Context context) {
		super(context, Schema.DATABASE_FILE_NAME, null, Schema.DATABASE_VERSION);
		this.context = context;
		schemaUpgrader = new SchemaUpgrader();
	}

	/**
	 * This constructor is only reached when SDK_INT is at least 11, and the annotation tells lint
	 * so.
	 */
	@TargetApi(11)
	private AudikoDatabaseHelper(Context context, DatabaseErrorHandler errorHandler) {
		super(context, Schema.DATABASE_FILE_NAME, null, Schema.DATABASE_VERSION, errorHandler);
		this.context = context;
		schemaUpgrader = new SchemaUpgrader();
	}

	/**
	 * SQLiteOpenHelper calls this when the file has no schema yet, and
	 * SchemaUpgrader.dropAllTables also calls it directly after an upgrade. The IF NOT EXISTS in
	 * every create statement lets it run where a table already exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		SchemaUpgrader.beforeCreate();
		db.execSQL(Tables.CHART_CREATE);
		db.execSQL(Tables.COLLECTION_CREATE);
		db.execSQL(Tables.GENRE_CREATE);
		db.execSQL(Tables.LOCAL_ARTIST_CREATE);
		db.execSQL(Tables.LOCAL_TRACK_CREATE);
		db.execSQL(Tables.PRODUCT_CREATE);
		db.execSQL(Tables.RECENT_SEARCH_CREATE);
		db.execSQL(Tables.RINGTONE_CREATE);
		db.execSQL(Tables.SEARCH_RESULTS_CREATE);
		db.execSQL(Tables.SOCIAL_EVENT_CREATE);
		db.execSQL(Tables.WALLPAPER_CREATE);
		db.execSQL(Tables.WALLPAPER_COLLECTION_CREATE);
		SchemaUpgrader.afterCreate();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// super.onOpen runs first, so the base behavior finishes before the upgrader hook.
		super.onOpen(db);
		SchemaUpgrader.onOpened();
	}

	/**
	 * oldVersion and newVersion are ignored: every upgrade, however many versions it skips, takes
	 * the same drop-and-recreate path, so rows in dropped tables are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		SchemaUpgrader.dropAllTables(context, db);
	}

	public interface Schema {
		String DATABASE_FILE_NAME = "obrarix.db";
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older file is
		 * opened. Lowering it triggers onDowngrade, which this class does not override.
		 */
		int DATABASE_VERSION = 28;
	}

	/**
	 * Table names serve both as SQL identifiers and as the URI paths the provider matches,
	 * alongside one create statement per table.
	 */
	public interface Tables {
		String CHART = "chart";
		String COLLECTION = "collection";
		String GENRE = "genre";
		String LOCAL_ARTIST = "local_artist";
		String LOCAL_TRACK = "local_track";
		String PRODUCT = "product";
		String RECENT_SEARCH = "recent_search";
		String RINGTONE = "ringtone";
		String SEARCH_RESULTS = "search_results";
		String SOCIAL_EVENT = "social_event";
		String WALLPAPER = "wallpaper";
		String WALLPAPER_COLLECTION = "wallpaper_collection";

		/**
		 * Each UNIQUE constraint uses ON CONFLICT REPLACE. Inserting a row whose key columns match
		 * an existing row deletes the old row and inserts the new one with a fresh _id. For
		 * example, inserting a chart named X twice leaves one row, carrying the second _id.
		 */
		String CHART_CREATE = "CREATE TABLE IF NOT EXISTS chart ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, logo TEXT , CONSTRAINT unique_name UNIQUE (name) ON CONFLICT REPLACE );";
		String COLLECTION_CREATE = "CREATE TABLE IF NOT EXISTS collection ( _id INTEGER PRIMARY KEY AUTOINCREMENT, collection_id INTEGER, name TEXT, description TEXT, logos TEXT, update_at INTEGER NOT NULL , CONSTRAINT unique_collection UNIQUE (collection_id) ON CONFLICT REPLACE );";
		String GENRE_CREATE = "CREATE TABLE IF NOT EXISTS genre ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ext_id TEXT, name TEXT, logo TEXT , CONSTRAINT unique_name UNIQUE (name) ON CONFLICT REPLACE );";
		String LOCAL_ARTIST_CREATE = "CREATE TABLE IF NOT EXISTS local_artist ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type TEXT, logo TEXT , CONSTRAINT unique_name UNIQUE (name) ON CONFLICT REPLACE );";
		String LOCAL_TRACK_CREATE = "CREATE TABLE IF NOT EXISTS local_track ( _id INTEGER PRIMARY KEY AUTOINCREMENT, track_id TEXT, title TEXT, artist TEXT, artist_logo TEXT, album_logo TEXT, file TEXT, type TEXT , CONSTRAINT unique_track UNIQUE (title, artist, type) ON CONFLICT REPLACE );";
		/**
		 * The key here is the pair (sku, section), so the same sku can appear once per section;
		 * priority and slots default to 0 when omitted.
		 */
		String PRODUCT_CREATE = "CREATE TABLE IF NOT EXISTS product ( _id INTEGER PRIMARY KEY AUTOINCREMENT, sku TEXT, type TEXT, section TEXT, priority INTEGER NOT NULL DEFAULT 0, slots INTEGER NOT NULL DEFAULT 0, experiment TEXT , CONSTRAINT sku UNIQUE (sku, section) ON CONFLICT REPLACE );";
		String RECENT_SEARCH_CREATE = "CREATE TABLE IF NOT EXISTS recent_search ( _id INTEGER PRIMARY KEY AUTOINCREMENT, query TEXT , CONSTRAINT unique_query UNIQUE (query) ON CONFLICT REPLACE );";
		/**
		 * The key is (ringtone_id, type, typed_id), so the same ringtone_id is stored once per
		 * combination of type and typed_id. SQLite treats NULLs in a UNIQUE key as distinct, so
		 * rows with a null type or typed_id never replace each other. update_at must be supplied,
		 * and downloading and is_logo default to 0.
		 */
		String RINGTONE_CREATE = "CREATE TABLE IF NOT EXISTS ringtone ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ringtone_id INTEGER NOT NULL, song_id INTEGER NOT NULL, artist_id INTEGER, title TEXT, artist TEXT, fullsize INTEGER, duration INTEGER, start_pos INTEGER, track_duration INTEGER, logo TEXT, url_mp3 TEXT, url_mp3_preview TEXT, url_short TEXT, local_file TEXT, type TEXT, typed_id INTEGER, downloading INTEGER NOT NULL DEFAULT 0, update_at INTEGER NOT NULL, is_logo INTEGER NOT NULL DEFAULT 0 , CONSTRAINT unique_ringtone UNIQUE (ringtone_id, type, typed_id) ON CONFLICT REPLACE );";
		/**
		 * search_results and social_event declare no unique key, so repeated inserts add duplicate
		 * rows.
		 */
		String SEARCH_RESULTS_CREATE = "CREATE TABLE IF NOT EXISTS search_results ( _id INTEGER PRIMARY KEY AUTOINCREMENT, artist_id INTEGER, artist TEXT, title TEXT, type TEXT, logo TEXT  );";
		String SOCIAL_EVENT_CREATE = "CREATE TABLE IF NOT EXISTS social_event ( _id INTEGER PRIMARY KEY AUTOINCREMENT, user_name TEXT, user_image TEXT, social_type TEXT, event_type TEXT, event_title TEXT, ringtone_id INTEGER  );";
		String WALLPAPER_CREATE = "CREATE TABLE IF NOT EXISTS wallpaper ( _id INTEGER PRIMARY KEY AUTOINCREMENT, wallpaper_id INTEGER, collection_id INTEGER, preview TEXT, image_hd TEXT, image_fhd TEXT, image_qhd TEXT, update_at INTEGER NOT NULL, downloading INTEGER NOT NULL DEFAULT 0 , CONSTRAINT unique_wallpaper_id UNIQUE (wallpaper_id) ON CONFLICT REPLACE );";
		String WALLPAPER_COLLECTION_CREATE = "CREATE TABLE IF NOT EXISTS wallpaper_collection ( _id INTEGER PRIMARY KEY AUTOINCREMENT, collection_id INTEGER, name TEXT, logo TEXT , CONSTRAINT unique_collection_id UNIQUE (collection_id) ON CONFLICT REPLACE );";
	}
}
