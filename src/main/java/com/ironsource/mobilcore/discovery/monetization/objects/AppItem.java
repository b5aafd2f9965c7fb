package com.ironsource.mobilcore.discovery.monetization.objects;

/**
 * Represents an individual app item. Contains minimal information about
 * an app, enough to show it in adapters and list items.
 */
public class AppItem {

	private String imageUrl;
	private String description;
	private String title;
	private String packageName;
	private String iconUrl;
	private String id;
	private boolean installed;

	/**
	 * Constructor
	 * @param id an unique identifier of the application
	 */
	public AppItem(String id) {
		// The id is fixed at construction and is the only field used by equals.
		this.id = id;
	}

	/**
	 * Gets the application's unique id
	 * @return the unique id of the application
	 */
	public String getId() {
		return id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * @return Returns the title of this application offer
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isInstalled() {
		return installed;
	}

	
	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	@Override
	public boolean equals(Object o) {
		// two apps are considered equal (for list compatibility) if their ids are the same.
		if (o instanceof AppItem) {
			AppItem other = (AppItem) o;
			// A null id on this item throws here; equals is by id only, and hashCode is
			// derived from the id as well, so hash-based collections treat equal items as one.
			return getId().equals(other.getId());
		}
		else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
