/*
 * Turns package names into UserGame entities by asking the DataManager singleton for basic app
 * data and expanding each returned app into one entity per category that passes the configured
 * app-type filter. map stores the listener in a field and starts the fetch. The anonymous
 * ResultCallback builds the list through toUserGames and hands it, with the names from ItemLists,
 * to whichever listener the field holds when the result arrives, so a second map call before the
 * first result comes back redirects that result.
 */
package com.ironsource.mobilcore.discovery.data;

import com.ironsource.hoolappapis.callbacks.ResultCallback;
import com.ironsource.hoolappapis.datamanager.DataManager;
import com.ironsource.hoolappapis.model.ItemLists;
import com.ironsource.hoolappapis.objects.AppDetails;
import com.ironsource.hoolappapis.objects.Category;
import com.ironsource.mobilcore.discovery.flavour.FlavourConfig;
import com.ironsource.mobilcore.discovery.utils.FeedTitles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppGameMapper {


	// ------------------------------------------------------------------------
	//
	// INSTANCE FIELDS
	//
	// ------------------------------------------------------------------------

	private MappingCallback listener;
	/**
	 * Used only as a factory through create; the mapper itself never writes rows.
	 */
	private UserGameDao dao;


	// ------------------------------------------------------------------------
	//
	// INSTANTIATION
	//
	// ------------------------------------------------------------------------

	public AppGameMapper(UserGameDao dao) {
		this.dao = dao;
	}


	// ------------------------------------------------------------------------
	//
	// PUBLIC METHODS
	//
	// ------------------------------------------------------------------------

	public void map(MappingCallback listener, String ... packages) {
		// Kept in a field because the anonymous callback reads it later; each call replaces it.
		this.listener = listener;
		mapPackages(packages);
	}


	// ------------------------------------------------------------------------
	//
	// PRIVATE METHODS
	//
	// ------------------------------------------------------------------------

	private void mapPackages(String ... packages) {
		// Only these columns are requested; toUserGames reads the developer, title, subtitle and
		// categories of each AppDetails.
		String[] fields = { "id", "app_id", "category", "developer", "name"};
		DataManager.getInstance().fetchBasicData(fields, packages, new ResultCallback<ItemLists>() {

			@Override
			public void onResult(ItemLists itemLists, HashMap stringStringHashMap) {
				// itemLists.getNames() travels on as the failedApps argument of onSuccess.
				ArrayList<UserGame> userGames = toUserGames(itemLists.getItems());
				listener.onSuccess(userGames, itemLists.getNames());
			}

			@Override
			public void onStart() {
				listener.onFailure();
			}
		});
	}

	private ArrayList<UserGame> toUserGames(List<AppDetails> apps) {
		ArrayList<UserGame> games = new ArrayList<UserGame>();

		// Under ALL every category of every app is kept; otherwise only categories whose id the
		// app type matches. Example: an app with two categories, one of them matching, yields one
		// entity when filtered and two under ALL.
		final boolean includeAllApps = FlavourConfig.Settings.appType == FeedTitles.AppType.ALL;

		String packageName;
		String name;
		String developer;
		String categoryName;
		for (AppDetails app : apps) {
			Category[] categories = app.getCategories();
			// Apps with null or empty categories produce no entity at all.
			if (categories != null && categories.length > 0) {
				Category cat;
				for (int i = 0; i < categories.length; i++) {
					cat = categories[i];

					// does this category match the configured app type?
					boolean isGame = FlavourConfig.Settings.appType.matches(cat.getId());
					if (!includeAllApps && !isGame) continue;

					// Reset for each category so a null developer gives an empty string, not the
					// previous app's name.
					developer = "";
					if (app.getDeveloper() != null) developer = app.getDeveloper().getName();

					// AppDetails keeps app_id under getTitle and the name under getSubtitle.
					packageName = app.getTitle();
					name = app.getSubtitle();
					categoryName = cat.getName();

					// Every new entity starts at status 0; create also reads the install time and
					// sets run recency to -1.
					int status = 0;
					UserGame game = dao.create(packageName, name, developer, categoryName, status);

					games.add(game);
				}
			}
		}
		
		// May be empty, and the caller still receives onSuccess with that empty list.
		return games;
				
	}




	// ------------------------------------------------------------------------
	//
	// MAPPING CALLBACK
	//
	// ------------------------------------------------------------------------

	public interface MappingCallback {
		public void onFailure();
		/**
		 * UserGamesManager passes failedApps to updatePendingList, which decides which packages
		 * stay pending.
		 */
		public void onSuccess(ArrayList<UserGame> games, List<String> failedApps);
	}




}
