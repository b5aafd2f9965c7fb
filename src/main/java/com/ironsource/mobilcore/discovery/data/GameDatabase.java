/*
 * Holds the single SQLite database that stores UserGame rows for the whole process. The
 * holder-class singleton is built without a context, so open(Context) must store the context
 * before calling the inherited start; initialize then runs openDatabase, which replaces any
 * earlier helper and connection. getDatabase returns null until getWritableDatabase has succeeded.
 * The inner helper asks UserGameDao to create the table and indexes when the file is new and to
 * migrate the schema when the stored version is older.
 */
package com.ironsource.mobilcore.discovery.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ironsource.mobilcore.discovery.base.StatefulComponent;
import com.ironsource.mobilcore.discovery.utils.DiscoveryLog;

public class GameDatabase extends StatefulComponent {


	// ------------------------------------------------------------------------
	//
	// CONSTANTS
	//
	// ------------------------------------------------------------------------

	private static final String DATABASE_NAME = "gameo.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the old number; UserGameDao.migrate
	 * acts only when that number is 1.
	 */
	private static final int DATABASE_VERSION = 2;


	// ------------------------------------------------------------------------
	//
	// FIELDS
	//
	// ------------------------------------------------------------------------

	private Context context;

	/**
	 * Replaced on every openDatabase and set to null by close().
	 */
	private DatabaseHelper helper;

	/**
	 * Stays null if getWritableDatabase throws, because the catch only logs.
	 */
	private SQLiteDatabase database;


	// ------------------------------------------------------------------------
	//
	// INSTANTIATION
	//
	// ------------------------------------------------------------------------

	/**
	 * Retrieves the global instance of this class. Note
	 * that before using the database the instance must be opened. See {@link #open(Context)}.
	 */
	public synchronized static GameDatabase getInstance() {
		// InstanceHolder is initialized once by the JVM on first use, so the instance is created
		// exactly once even without this lock.
		return InstanceHolder.instance;
	}
	
	private GameDatabase() {
	}


	/**
	 * Package-private so the DAO in this package reaches the connection directly.
	 */
	SQLiteDatabase getDatabase() {
		return database;
	}

	@Override
	protected void initialize() {
		// Opening is done here rather than in open(), so it follows the component's start
		// sequence.
		openDatabase();
	}

	@Override protected int getLogFlag() { return 4; }


	// ------------------------------------------------------------------------
	//
	// PUBLIC METHODS
	//
	// ------------------------------------------------------------------------

	/**
	 * Must be called before attempting to use the database.
	 */
	public void open(Context context) {
		// Must be set before start, because openDatabase passes it to the helper constructor.
		this.context = context;
		start();
	}

	/**
	 * Closes the database helper.
	 */
	public void close() {
		if (DiscoveryLog.isLoggable(4)) DiscoveryLog.logCall();
		// Requires a prior successful open; a second call finds helper already null.
		helper.close();
		helper = null;
	}




	// ------------------------------------------------------------------------
	//
	// HELPERS
	//
	// ------------------------------------------------------------------------

	private void openDatabase() {
		if (DiscoveryLog.isLoggable(4)) DiscoveryLog.logCall();

		try {
			// Reopening tears down the previous helper and connection first, so open can be called
			// again to get a fresh connection.
			if (helper != null) close();
			if (database != null) {
				database.close();
				database = null;
			}

			// new helper, new name /////////////////////////////////////////////////////
			helper = new DatabaseHelper(context, DATABASE_NAME);
			
			// with a new helper, get DB .., from him
			database = helper.getWritableDatabase(); // might throw SQLiteException

			if (DiscoveryLog.isLoggable(4)) DiscoveryLog.log("got writable database. db name:" + DATABASE_NAME);


		} catch (SQLiteException e) {
			if (DiscoveryLog.isLoggable(4)) DiscoveryLog.log("FAILED to getWritableDatabase. db name:" + DATABASE_NAME);
		}
	}





	// ------------------------------------------------------------------------
	//
	// DATABASE HELPER
	//
	// ------------------------------------------------------------------------

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context contextApp, String databaseName) {
			// A null factory selects the default cursor factory; DATABASE_VERSION decides between
			// onCreate and onUpgrade.
			super(contextApp, databaseName, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (DiscoveryLog.isLoggable(4)) DiscoveryLog.logCall();

			// Table first, because the indexes refer to its columns.
			UserGameDao.createTable(db);
			UserGameDao.createIndexes(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (DiscoveryLog.isLoggable(4)) DiscoveryLog.log("oldVersion:" + oldVersion + " , newVersion:" + newVersion);

			// Only oldVersion is passed on; newVersion is logged and otherwise unused.
			UserGameDao.migrate(db, oldVersion);
		}
	}
	
	
    
    // --------------------------------------------------------------------------------------------------------
	// InstanceHolder class
    // --------------------------------------------------------------------------------------------------------
    
	private static class InstanceHolder {
		static private GameDatabase instance = new GameDatabase();
	}


}
