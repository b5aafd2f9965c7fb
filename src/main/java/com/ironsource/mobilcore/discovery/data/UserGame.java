/*
 * Plain data entity for one row of the user games table, where a row is identified by package and
 * category together. Getters are public, but setters are package-private, so values are filled in
 * by UserGameDao, either in create or when reading a cursor. toString prints the two time fields
 * as dates.
 */
package com.ironsource.mobilcore.discovery.data;

import java.util.Date;

/**
 * Mapped game entity
 */
public class UserGame implements Record {

    /**
     * Package name
     */
    private String packageName;

   /**
     * app (/game) human-readable display name
     */
    private String name;

    /**
     * developer name
     */
    private String developerName;

    /**
     * Category id of the game.
     */
    private String categoryId;

    /**
     * Written as 0 by AppGameMapper and as 1 by UserGamesManager.onPackageRemoved.
     */
    private int status;
    
    /**
     * Milliseconds from PackageInfo.firstInstallTime, or -1 when the package is not installed.
     */
    private long installationTime;
    
    /**
     * Set to -1 on creation; -1 is also the column default added by the version 1 migration.
     */
    private long runRecency;
    
    // --------------------------------------------------------------------------------------------------------
   	// Getters
       // --------------------------------------------------------------------------------------------------------
    
    public String getPackageName() {
		return packageName;
	}

	public String getName() {
		return name;
	}

	public String getDeveloperName() {
		return developerName;
	}
	
	public String getCategoryId() {
		return categoryId;
	}

	public int getStatus() {
		return status;
	}

    public long getInstallationTime() {
		return installationTime;
	}
    
    public long getRunRecency() {
		return runRecency;
	}
    
    // --------------------------------------------------------------------------------------------------------
   	// Setters
       // --------------------------------------------------------------------------------------------------------
    
    // Setters are package-private, use UserGameDao.create to build instances.

	void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	void setName(String name) {
		this.name = name;
	}

	void setDeveloperName(String developerName) {
		this.developerName = developerName;
	}
	
	void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	void setStatus(int status) {
		this.status = status;
	}

    void setInstallationTime(long installationTime) {
		this.installationTime = installationTime;
	}
    
    void setRunRecency(long runRecency) {
		this.runRecency = runRecency;
	}
    


    // ------------------------------------------------------------------------
    //
    // PUBLIC METHODS
    //
    // ------------------------------------------------------------------------

    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();

    	sb.append("mPackageName:").append(packageName).append(", ");
    	sb.append("mName:").append(name).append(", ");
    	sb.append("mDeveloperName:").append(developerName).append(", ");
    	sb.append("mCategoryId:").append(categoryId).append(", ");
    	sb.append("mStatus:").append(status).append(", ");
    	// Date wraps the raw milliseconds, so the -1 sentinel prints as one millisecond before the
    	// epoch.
    	sb.append("mInstallationTime:").append(new Date(installationTime)).append(", ");
    	sb.append("mRecency:").append(new Date(runRecency)).append(", ");

    	// The result keeps a trailing separator after the last field.
    	return sb.toString();
    }

    /**
     * Equality uses only the package, so two rows for different categories of one app compare
     * equal. hashCode is taken from the package as well, so hashed collections treat them as one.
     */
    @Override
	public boolean equals(Object o) {
		boolean equals = false;
		// instanceof also rejects null, so equals(null) returns false.
		if (o instanceof UserGame) {
			UserGame otherUserGame = (UserGame)o;
			equals = packageName.equals(otherUserGame.getPackageName());
		}
		return equals;
	}

	@Override
	public int hashCode() {
		// Returns 0 for a null package so hashing does not throw.
		return packageName == null ? 0 : packageName.hashCode();
	}
}
