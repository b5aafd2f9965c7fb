/*
 * Base for per-table stores: subclasses supply insert and update, and upsert combines them by
 * trying the update first and inserting only when no row changed. createIndexSql builds an index
 * statement that can run repeatedly, and ListCallback is the result hook used by the asynchronous
 * subclass methods.
 */
package com.ironsource.mobilcore.discovery.data;

import java.util.ArrayList;

/**
 * @param <K>
 *            Record's type
 */
public abstract class RecordStore<K extends Record> {


	// ------------------------------------------------------------------------
	//
	// STATIC METHODS
	//
	// ------------------------------------------------------------------------

	protected static String createIndexSql(String table, String column, String indexName) {
    	// Example: ("userGames", "package", "appPackage") gives CREATE INDEX IF NOT EXISTS
    	// appPackage ON userGames (package);
    	return "CREATE INDEX IF NOT EXISTS " + indexName + " ON " + table + " (" + column + ");";
    }


    public static interface ListCallback<T> {
    	public void deliver(ArrayList<T> list);
    }




	// ------------------------------------------------------------------------
	//
	// ABTRACT METHODS
	//
	// ------------------------------------------------------------------------

	public abstract long insert(K item);

	public abstract int update(K item);


	// ------------------------------------------------------------------------
	//
	// PUBLIC METHODS
	//
	// ------------------------------------------------------------------------

	public void upsert(K item) {
		int updateCount = update(item);
		// Zero and negative counts both lead to an insert; the insert's returned row id is
		// ignored.
		if (updateCount <= 0) {
			insert(item);
		}
	}


}
