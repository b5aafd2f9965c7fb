/*
 * Stores UserGame rows in the userGames table of the GameDatabase singleton, whose primary key is
 * the pair of package and category. Static methods create, index and migrate the schema for the
 * database helper. insert and update implement RecordStore so the inherited upsert can write a
 * row, and saveAll runs a batch of upserts in one transaction. The public load, count and save
 * methods each run their database work in an AsyncTask through AndroidUtils.executeTask and
 * deliver the result to their callback in onPostExecute. create builds new entities, reading the
 * install time from the package manager.
 */
package com.ironsource.mobilcore.discovery.data;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.listeners.Callback;
import com.ironsource.mobilcore.discovery.utils.AndroidUtils;
import com.ironsource.mobilcore.discovery.utils.DiscoveryLog;

import java.util.ArrayList;


public class UserGameDao extends RecordStore<UserGame> {


	// ------------------------------------------------------------------------
	//
	// CONSTANTS
	//
	// ------------------------------------------------------------------------

	protected static final String TABLE_NAME = "userGames";

	/**
	 * First half of the composite primary key.
	 */
	protected static final String KEY_PACKAGE = "package";

	protected static final String KEY_NAME = "name";

	protected static final String KEY_DEVELOPER_NAME = "developerName";

	/**
	 * Second half of the primary key; with INTEGER affinity SQLite stores numeric text as an
	 * integer, which is why loadCategoryIds reads it with getInt.
	 */
	protected static final String KEY_CATEGORY_ID = "categoryId";

	/**
	 * Installation time in millisec
	 */
	protected static final String KEY_INSTALLATION_TIME = "installationTime";

	/**
	 * The last time the app was running.
	 */
	protected static final String KEY_RUN_RECENCY = "runRecency"; // long

	/**
	 * Stored as INTEGER and used as the filter in countByStatus and loadCategoryIds.
	 */
	protected static final String KEY_STATUS = "status";


	// ------------------------------------------------------------------------
	//
	// INSTANTIATION
	//
	// ------------------------------------------------------------------------

	UserGameDao() {
	}

	// ------------------------------------------------------------------------
	//
	// STATIC METHODS
	//
	// ------------------------------------------------------------------------

	static void createTable(SQLiteDatabase db) {
		// Example: the statement begins CREATE TABLE userGames(package TEXT,categoryId INTEGER,
		// and ends PRIMARY KEY (package , categoryId)), so one package can hold one row per
		// category.
		String createTableQuery = "CREATE TABLE " + TABLE_NAME + "("
				+ KEY_PACKAGE					+ " TEXT" + "," // PK1
				+ KEY_CATEGORY_ID				+ " INTEGER" + ","
				+ KEY_NAME						+ " TEXT" + ","
				+ KEY_DEVELOPER_NAME			+ " TEXT" + ","
				+ KEY_STATUS					+ " INTEGER" + ","
				+ KEY_INSTALLATION_TIME			+ " INTEGER" + ","
				+ KEY_RUN_RECENCY				+ " INTEGER" + ","
				// --- PK defined here ---
				+ "PRIMARY KEY " + "(" + KEY_PACKAGE	+ " , "
				+ 					   KEY_CATEGORY_ID  + ")" // PK2
				+ ")";
		// A failure is only logged, so onCreate still goes on to createIndexes.
		try {
			db.execSQL(createTableQuery);
		} catch (SQLiteException e) {
			if (DiscoveryLog.isLoggable(1)) DiscoveryLog.log("createTable FAILED for the query: " + createTableQuery);
		}
	}

	static void migrate(SQLiteDatabase db, int oldVersion) {
		// Upgrading from version 1 adds runRecency with default -1 for existing rows; any other
		// old version leaves the schema as it is. Cases do not fall through, so each upgrade runs
		// at most one step.
		switch (oldVersion) {
			case 1:
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_RUN_RECENCY + " INTEGER DEFAULT -1");
				break;
			default:
				break;
		}
	}

	static void createIndexes(SQLiteDatabase db) {
		// Indexes on package, category and name; IF NOT EXISTS makes a rerun harmless.
		db.execSQL(createIndexSql(TABLE_NAME, KEY_PACKAGE, "appPackage"));
		db.execSQL(createIndexSql(TABLE_NAME, KEY_CATEGORY_ID, "appCategory"));
		db.execSQL(createIndexSql(TABLE_NAME, KEY_NAME, "appName"));

	}

	// ------------------------------------------------------------------------
	//
	// PUBLIC METHODS
	//
	// ------------------------------------------------------------------------

	public void saveAllAsync(final ArrayList<UserGame> userGames, final ListCallback<Void> callback) {
		// The writes happen in doInBackground; the callback gets null rather than a list, in
		// onPostExecute.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				saveAll(userGames);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				onSaveComplete(result);
			}

			protected void onSaveComplete(Void result) {
				// callback must be non-null here, unlike in loadByPackage, which checks it.
				callback.deliver(null);
			}
		};

		AndroidUtils.executeTask(task);		
	}

	public void saveAll(ArrayList<UserGame> userGames) {
		// Null or empty input returns at once, without a transaction and without calling anything
		// back.
		if (userGames == null || userGames.size() == 0) {
			return;
		}

		SQLiteDatabase db = GameDatabase.getInstance().getDatabase();
		try {
			// One transaction makes the batch all or nothing: if any upsert throws,
			// setTransactionSuccessful is skipped and endTransaction rolls every row back.
			db.beginTransaction();

			for (UserGame game : userGames) {
				upsert(game);
			}
			db.setTransactionSuccessful();

		} finally {
			// The null check keeps the finally block from throwing a second exception when no
			// database was open.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Update related items' statuses.
	 */
	public void loadByPackage(final String packageName, final int status, final ListCallback<UserGame> callback) {

		// For every stored row of the package, one per category, the status is overwritten with
		// the given value and written back, so the method both changes rows and returns the
		// changed entities.
		AsyncTask<Void, Void, ArrayList<UserGame>> task = new AsyncTask<Void, Void, ArrayList<UserGame>>() {

			@Override
			protected ArrayList<UserGame> doInBackground(Void... params) {
				return load(params);
			}

			protected ArrayList<UserGame> load(Void... params) {
				ArrayList<UserGame> loadedItems = new ArrayList<UserGame>();
				String where = KEY_PACKAGE + "=?";
				String[] selectionArgs = new String[] { packageName };
				// Null columns select every column, which toUserGame needs since it looks each one
				// up by name.
				Cursor c = GameDatabase.getInstance().getDatabase().query(TABLE_NAME, null, where, selectionArgs, null/*groupBy*/, null/*having*/, null/*orderBy*/);
				if (c != null) {
					UserGame item;
					while (c.moveToNext()) {
						item = toUserGame(c);
						
						// set the given status and persist it
						item.setStatus(status);
						// update matches on package and category, so each iteration rewrites
						// exactly the row it just read.
						update(item);
						loadedItems.add(item);
					}
					c.close();
				}
				return loadedItems;
			}

			@Override
			protected void onPostExecute(ArrayList<UserGame> result) {
				onLoaded(result);
			}

			protected void onLoaded(ArrayList<UserGame> items) {
				// A null callback is allowed; the status update still takes place.
				if (callback != null) {
					callback.deliver(items);
				}
			}
		};

		AndroidUtils.executeTask(task);		
	}

	/**
	 * Counts rows with the given status, or all rows when status is null. With distinct set, rows
	 * are grouped by package so each app counts once. Example: one app stored under two categories
	 * counts 2 without distinct and 1 with it.
	 */
	public void countByStatus(final Integer status, final boolean distinct, final Callback<Integer> callback) {
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				return count(params);
			}

			protected Integer count(Void... params) {
				int resultQuantity = 0;

				Cursor c = queryByStatus(status, distinct);
				if (c != null) {
					// getCount gives the number of result rows without reading them.
					resultQuantity = c.getCount();
				}
				c.close();

				return Integer.valueOf(resultQuantity);
			}

			@Override
			protected void onPostExecute(Integer result) {
				onCounted(result);
			}

			protected void onCounted(Integer result) {
				// Runs on the thread that delivers onPostExecute, with the boxed count.
				callback.onResult(result);
			}
		};

		AndroidUtils.executeTask(task);
	}

	/**
	 * Delivers category ids ordered by how many rows use each one, most used first, optionally
	 * restricted to one status.
	 */
	public void loadCategoryIds(final Integer userGameStatus, final ListCallback<String> callback) {
		AsyncTask<Void, Void, ArrayList<String>> task = new AsyncTask<Void, Void, ArrayList<String>>() {

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				onLoaded(result);
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params) {

				String selectStr = "categoryId";
				String mainNonFixedQuery = "SELECT " + selectStr + " FROM " + TABLE_NAME + " ";
				// Example with status 2: SELECT categoryId FROM userGames WHERE status=? GROUP BY
				// categoryId ORDER BY COUNT(categoryId) DESC; with "2" bound to the placeholder.
				String having = "GROUP BY " + selectStr + " ORDER BY COUNT(" + selectStr +") DESC;";

				String query = null;
				String[] selectionArgs = null;
				String statusOrNull = "";
				if (userGameStatus != null) { // returning all categories games if no status priority was provided
					statusOrNull = "WHERE status=? ";
					selectionArgs = new String[] { String.valueOf(userGameStatus) };	
				}
				query = mainNonFixedQuery + statusOrNull + having;

				ArrayList<String> list = new ArrayList<String>();
				Cursor c = GameDatabase.getInstance().getDatabase().rawQuery(query, selectionArgs);
				if (c != null) {
					int categoryIdColumnIndex;
					String categoryId;
					while (c.moveToNext()) {
						categoryIdColumnIndex = c.getColumnIndex(KEY_CATEGORY_ID);
						// Read as an int and turned back into text; a null category would read as
						// 0.
						categoryId = String.valueOf(c.getInt(categoryIdColumnIndex));
						list.add(categoryId);
					}
					c.close();
				}
				return list;
			}

			protected void onLoaded(ArrayList<String> items) {
				callback.deliver(items);
			}
		};

		AndroidUtils.executeTask(task);
	}




	// ------------------------------------------------------------------------
	//
	// ABSTRACT METHODS IMPLEMENTATION
	//
	// ------------------------------------------------------------------------

	@Override
	public long insert(UserGame userGame) {
		ContentValues contentValues = toContentValues(userGame);
		// Returns the new row id, or -1 when the insert fails, for example on a primary-key
		// conflict.
		return GameDatabase.getInstance().getDatabase().insert(TABLE_NAME, null, contentValues);
	}

	@Override
	public int update(UserGame userGame) {
		ContentValues contentValues = toContentValues(userGame);

		// WHERE clause for PK1 and PK2
		String where = KEY_PACKAGE + "=?" + " AND " + KEY_CATEGORY_ID + " =?";
		// Matching both key columns changes only the one category row of the package; a result of
		// 0 tells upsert to insert instead.
		String[] whereArgs = new String[] { userGame.getPackageName(), userGame.getCategoryId() };

		return GameDatabase.getInstance().getDatabase().update(TABLE_NAME, contentValues, where, whereArgs);
	}




	// ------------------------------------------------------------------------
	//
	// HELPERS
	//
	// ------------------------------------------------------------------------

	protected UserGame toUserGame(Cursor c) {
		// Returns null for a null cursor; otherwise the cursor must sit on a row that includes
		// every column, since a missing one has index -1.
		UserGame userGame = null;
		if (c != null) {
			userGame = new UserGame();

			String packageName = KEY_PACKAGE;
			int columnIndex = c.getColumnIndex(packageName);
			String value = c.getString(columnIndex);
			userGame.setPackageName(value);

			// name
			String name = KEY_NAME;
			columnIndex = c.getColumnIndex(name);
			value = c.getString(columnIndex);
			userGame.setName(value);

			// developerName
			String developerName = KEY_DEVELOPER_NAME;
			columnIndex = c.getColumnIndex(developerName);
			value = c.getString(columnIndex);
			userGame.setDeveloperName(value);

			// categoryId
			String categoryId = KEY_CATEGORY_ID;
			columnIndex = c.getColumnIndex(categoryId);
			// getString on the integer column yields its decimal text, matching the String ids
			// that create stores.
			value = c.getString(columnIndex);
			userGame.setCategoryId(value);

			// status
			String status = KEY_STATUS;
			columnIndex = c.getColumnIndex(status);
			int intVal = c.getInt(columnIndex);
			userGame.setStatus(intVal);
			
			// installationTime
			String installationTime = KEY_INSTALLATION_TIME;
			columnIndex = c.getColumnIndex(installationTime);
			long longValue = c.getLong(columnIndex);
			userGame.setInstallationTime(longValue);
			
			// runRecency
			String runRecency = KEY_RUN_RECENCY;
			columnIndex = c.getColumnIndex(runRecency);
			longValue = c.getLong(columnIndex);
			userGame.setRunRecency(longValue);
		}
		return userGame;
	}


	/**
	 * Creates a game entity; the installation time is read from the package manager, -1 if the package is unknown.
	 */
	public UserGame create(String packageName, String name, String developerName, String categoryId, int status) {

		// Stays -1 when the package is not installed; NameNotFoundException is the only exception
		// caught.
		long installationTime = -1L;
		try {
			// Needs the application context to exist before any entity is created.
			PackageManager pm = DiscoveryApplication.getAppContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			installationTime = pi.firstInstallTime;

		} catch (PackageManager.NameNotFoundException e) {
			installationTime = -1L;
		}
		
		UserGame game = new UserGame();
		game.setPackageName(packageName);
		game.setName(name);
		game.setDeveloperName(developerName);
		game.setCategoryId(categoryId);
		game.setStatus(status);
		game.setInstallationTime(installationTime);
		// -1 means no run has been recorded yet.
		game.setRunRecency(-1);
		return game;
	}

	/**
	 * All seven columns are written, both key parts included, so an update overwrites every field
	 * of the matched row.
	 */
	private ContentValues toContentValues(UserGame userGame) {
		ContentValues contentValues = new ContentValues();

		String packageName = userGame.getPackageName();
		contentValues.put(KEY_PACKAGE, packageName);

		String name = userGame.getName();
		contentValues.put(KEY_NAME, name);

		String developerName = userGame.getDeveloperName();
		contentValues.put(KEY_DEVELOPER_NAME, developerName);

		String categoryId = userGame.getCategoryId();
		contentValues.put(KEY_CATEGORY_ID, categoryId);

		int status = userGame.getStatus();
		contentValues.put(KEY_STATUS, status);
		
		long installationTime = userGame.getInstallationTime();
		contentValues.put(KEY_INSTALLATION_TIME, installationTime);
		
		long runRecency = userGame.getRunRecency();
		contentValues.put(KEY_RUN_RECENCY, runRecency);
		
		return contentValues;
	}

	private Cursor queryByStatus(Integer status, boolean distinct) {
		String where = null;
		String[] selectionArgs = null;
		String groupBy = null;

		// A null status leaves out the WHERE clause, so every row is counted.
		if (status != null) {
			where = KEY_STATUS + "=?";
			selectionArgs = new String[] { String.valueOf(status) };	
		}

		if (distinct) {
			groupBy = KEY_PACKAGE;
		}

		// The order has no effect on countByStatus, which reads only getCount.
		String orderBy = KEY_NAME + " ASC";

		return GameDatabase.getInstance().getDatabase().query(
				/*distinct*/ true, 
				/*table*/ TABLE_NAME, 
				/*columns*/ null, 
				/*selection*/ where, 
				/*selectionArgs*/ selectionArgs, 
				/*groupBy*/ groupBy, 
				/*having*/ null, 
				/*orderBy*/ orderBy, 
				/*limit*/ null);
	}
}
