/*
 * Keeps the user games table in step with the installed apps, as a lazily created singleton. The
 * first initialization maps every user-installed package through AppGameMapper, saves the result,
 * records in preferences that mapping is done and marks the component ready; later initializations
 * only retry packages left in the persisted pending list. Install and removal events arrive
 * through processPackage and onPackageRemoved, which update the table, adjust the pending list,
 * ask PendingInstallTracker to check the app and then notify change listeners and the caller's
 * OnDoneListener. The pending list is rebuilt from the failedApps list that the mapper reports.
 */
package com.ironsource.mobilcore.discovery.data;

import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.analytics.AppAnalytics;
import com.ironsource.mobilcore.discovery.analytics.PendingInstallTracker;
import com.ironsource.mobilcore.discovery.base.ListenableComponent;
import com.ironsource.mobilcore.discovery.base.StatefulComponent;
import com.ironsource.mobilcore.discovery.listeners.Callback;
import com.ironsource.mobilcore.discovery.utils.DiscoveryLog;
import com.ironsource.mobilcore.discovery.utils.PackageUtils;
import com.ironsource.mobilcore.discovery.utils.PreferencesHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class UserGamesManager extends ListenableComponent {


	// ------------------------------------------------------------------------
	//
	// CONSTANTS
	//
	// ------------------------------------------------------------------------

	private static final String PREF_PROCESSED_USER_GAMES = "com.ironsource.mobilcore.discovery.usergames.PREF_PROCESSED_USER_GAMES";

	/**
	 * Persisted list of packages to map again on the next initialize; rewritten by
	 * updatePendingList and removePending.
	 */
	private static final String PREF_PACKAGES_PENDING_PROCESSING_LIST = "com.ironsource.mobilcore.discovery.PREF_PACKAGES_PENDING_PROCESSING_LIST";


	// ------------------------------------------------------------------------
	//
	// FIELDS
	//
	// ------------------------------------------------------------------------

	private UserGameDao dao = new UserGameDao();

	// Objects
	private CopyOnWriteArraySet<OnChangeListener> changeListeners = new CopyOnWriteArraySet<OnChangeListener>();
	

	// ------------------------------------------------------------------------
    //	
    //	STATIC METHODS
    //
	// ------------------------------------------------------------------------

	private static UserGamesManager instance;

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized UserGamesManager getInstance() {
		if (instance == null) {
			instance = new UserGamesManager();
		}
		return instance;
	}


	// ------------------------------------------------------------------------
	//	
	//	INSTANTIATION
	//
	// ------------------------------------------------------------------------
    
	private UserGamesManager() {
	}


	// ------------------------------------------------------------------------
	//	
	//	PUBLIC METHODS
	//
	// ------------------------------------------------------------------------

	public synchronized void addListener(OnChangeListener listener) {
		DiscoveryLog.logCallIfEnabled(1);
		// The set ignores duplicates anyway, so a listener added twice is notified once.
		if (!changeListeners.contains(listener)) {
			changeListeners.add(listener);
		}
	}

	public synchronized void removeListener(OnChangeListener listener) {
		DiscoveryLog.logCallIfEnabled(1);
		changeListeners.remove(listener);
	}

	private void notifyListeners() {
		DiscoveryLog.logCallIfEnabled(1);
		
		// Iterates a snapshot of the set, so a listener may remove itself inside onChanged without
		// a ConcurrentModificationException.
		for (OnChangeListener listener : changeListeners) {
			listener.onChanged();
		}
	}

	/**
	 * Exposes the same DAO the manager writes through, for reads such as countByStatus.
	 */
	public UserGameDao getDao() {
		return dao;
	}

	public void refresh() {
		// Re-enters the component's start sequence, which leads to initialize.
		start();
	}

	@Override
	protected void initialize() {
		DiscoveryLog.logCallIfEnabled(1);

		// The flag is set only in saveGames, after the first full mapping has been saved.
		boolean alreadyProcessedUserGames = PreferencesHolder.getPreferences().getBoolean(PREF_PROCESSED_USER_GAMES, false);
		
		if (DiscoveryLog.isLoggable(1)) DiscoveryLog.log("already processed user games:" + alreadyProcessedUserGames);
		
		if (alreadyProcessedUserGames) {
			DiscoveryLog.logIfEnabled("we should have mapped apps to games already", 1);

			// Null when nothing is pending, in which case processPackages returns without doing
			// anything.
			List<String> appPackages = PreferencesHolder.getPreferences().getStringList(PREF_PACKAGES_PENDING_PROCESSING_LIST, (List<String>)null);
			processPackages(appPackages);
			// Ready is signaled at once, before the retried packages finish; their results reach
			// listeners later through reportInstall.
			markReady();

		} else {
			DiscoveryLog.logIfEnabled("we didn't map apps to games yet", 1);
			
			// markReady or markNotInit is called later from the mapping callbacks, not here.
			mapAllApps();
		}
	}

	@Override protected int getLogFlag() { return 1; }


	// ------------------------------------------------------------------------
	//	
	//	INTENT LISTENERS METHODS
	//
	// ------------------------------------------------------------------------

	/**
	 * Maps the given package to games, saves them and reports the installation.
	 */
	public void processPackage(String appPackage, final OnDoneListener listener) {
		DiscoveryLog.logIfEnabled("appPackage: " + appPackage, 1);
		
		List<String> appPackages = new ArrayList<String>();
		// Wrapped in a list so the batch path is reused.
		appPackages.add(appPackage);

		processPackages(appPackages, listener);
	}

	public void onPackageRemoved(final String appPackage, final OnDoneListener listener) {
		DiscoveryLog.logIfEnabled("appPackage: " + appPackage, 1);

		// status given to the removed package's games
		final int status = 1;
		// Sets the status on every stored row of the package, then drops the package from the
		// pending list and runs the removal check.
		dao.loadByPackage(appPackage, status, new RecordStore.ListCallback<UserGame>() {

			@Override
			public void deliver(ArrayList<UserGame> userGames) {
				removePending(appPackage);
				// false makes reportInstall use checkPendingInstall.
				reportInstall(listener, userGames, false);
			}
		});
	}


	// ------------------------------------------------------------------------
	//	
	//	PRIVATE METHODS
	//
	// ------------------------------------------------------------------------

	private void notifyDone(OnDoneListener listener) {
		DiscoveryLog.logCallIfEnabled(1);
		// A null listener is allowed and simply not called.
		if (listener != null) listener.onDone();
	}

	private void mapAllApps() {
		DiscoveryLog.logCallIfEnabled(1);

		// read apps metadata
		final ArrayList<String> appPackages = PackageUtils.getUserPackageNames(DiscoveryApplication.getAppContext());
		// The array is captured by the callback, so updatePendingList compares against exactly the
		// packages that were sent.
		final String[] packages = appPackages.toArray(new String[appPackages.size()]);
		if (DiscoveryLog.isLoggable(1)) DiscoveryLog.log("try to map games: " + Arrays.toString(packages));

		// map found apps
		AppGameMapper mapper = new AppGameMapper(dao);
		mapper.map(new AppGameMapper.MappingCallback() {

			@Override
			public void onSuccess(ArrayList<UserGame> userGames, List<String> failedApps) {
				// The pending list is updated at once while the save runs in the background;
				// readiness waits for the save to finish.
				saveGames(userGames);
				updatePendingList(packages, failedApps);
			}

			@Override
			public void onFailure() {
				// A failed first mapping leaves the processed flag false, so the next initialize
				// tries a full mapping again.
				markNotInit();
			}

		}, packages);
	}
	
	private void saveGames(ArrayList<UserGame> userGames) {
		dao.saveAllAsync(userGames, new RecordStore.ListCallback<Void>() {

			@Override
			public void deliver(ArrayList<Void> voids) {
				// From now on every initialize takes the pending-list path instead of mapping all
				// apps.
				PreferencesHolder.getPreferences().putBoolean(PREF_PROCESSED_USER_GAMES, true);
				AppAnalytics.requestInitialData();
				markReady();
			}
		});
	}

	private void processPackages(List<String> appPackages) {
		processPackages(appPackages, null);
	}

	private void processPackages(List<String> appPackages, final OnDoneListener listener) {
		// Null or empty input returns without calling the listener.
		if (appPackages == null || appPackages.isEmpty()) return;

		DiscoveryLog.logIfEnabled("Process packages: " + Arrays.toString(appPackages.toArray()), 1);

		final String[] packages = appPackages.toArray(new String[appPackages.size()]);

		// map found apps
		AppGameMapper mapper = new AppGameMapper(dao);
		mapper.map(new AppGameMapper.MappingCallback() {

			@Override
			public void onSuccess(final ArrayList<UserGame> userGames, final List<String> failedApps) {
				DiscoveryLog.logCallIfEnabled(1);

				dao.saveAllAsync(userGames, new RecordStore.ListCallback<Void>() {

					@Override
					public void deliver(ArrayList<Void> voids) {
						// The pending list and reporting wait until the rows are saved, so
						// listeners see the new data.
						updatePendingList(packages, failedApps);
						reportInstall(listener, userGames, true);
					}
				});
			}

			@Override
			public void onFailure() {
				DiscoveryLog.logCallIfEnabled(1);
				// On failure the pending list is left unchanged and only the caller is told.
				notifyDone(listener);
			}

		}, packages);
	}

	private void reportInstall(final OnDoneListener listener, ArrayList<UserGame> userGames, boolean isPackageInstall) {
		DiscoveryLog.logIfEnabled("isPackageInstall:" + isPackageInstall, 1);

		// Shared completion: change listeners are notified first, then the caller's listener.
		final Callback<Void> done = new Callback<Void>() {
			@Override
			public void onResult(Void unused) {
				DiscoveryLog.logCallIfEnabled(1);

				notifyListeners();
				notifyDone(listener);
			}
		};

		// With no games nothing is checked and completion runs right away on the calling thread.
		if (userGames == null || userGames.size() <= 0) {
			done.onResult(null);
		} else {
			// Only the first entry is passed on; for a single package every entry carries that
			// same package.
			UserGame game = userGames.get(0);
			if (isPackageInstall) {
				PendingInstallTracker.checkAppDownloadTriggered(game.getPackageName(), game.getName(), done);
			} else {
				PendingInstallTracker.checkPendingInstall(game.getPackageName(), game.getName(), done);
			}
		}
	}

	private void updatePendingList(String[] packages, List<String> failedApps) {
		DiscoveryLog.logCallIfEnabled(1);

		List<String> appPackagesPendingProcessCachedList = PreferencesHolder.getPreferences().getStringList(PREF_PACKAGES_PENDING_PROCESSING_LIST, (List<String>)null);
		if (DiscoveryLog.isLoggable(1)) {
			int numPackagesInCachedList = appPackagesPendingProcessCachedList == null ? 0 : appPackagesPendingProcessCachedList.size();
			int numPackagesInFullList = packages == null ? 0 : packages.length;
			int numPackagesFailureList = failedApps == null ? 0 : failedApps.size();
			DiscoveryLog.log("numPackagesInCachedList: " + numPackagesInCachedList);
			DiscoveryLog.log("numPackagesInFullList: " + numPackagesInFullList);
			DiscoveryLog.log("numPackagesFailureList: " + numPackagesFailureList);
		}

		// Example: no cached list and failedApps [a] stores [a]; with failedApps null an empty
		// list is stored.
		if (appPackagesPendingProcessCachedList == null) {
			DiscoveryLog.logIfEnabled("cached list of apps pending processing is EMPTY", 1);

			if (failedApps == null) {
				appPackagesPendingProcessCachedList = new ArrayList<>();
			} else {
				DiscoveryLog.logIfEnabled("Adding all of the failed packages to the cached list", 1);
				appPackagesPendingProcessCachedList = new ArrayList<>(failedApps);
			}
		} else {
			// Example: cached [a, b], packages [a, c], failedApps [c] gives [b, c]: a was pending
			// and has now been processed, so it is removed, and c failed, so it is added, while b
			// was not in this batch and stays.
			if (packages != null) {
				DiscoveryLog.logIfEnabled("Looping over ALL of the processed packages", 1);
				for (String appPackage : packages) {
					boolean appInFailedList = failedApps == null ? false : failedApps.contains(appPackage);
					boolean appInCachedList = appPackagesPendingProcessCachedList.contains(appPackage);
					if (!appInCachedList) {
						// app is not in the cached list, if in failed list, add it, otherwise ignore it
						if (appInFailedList) {
							appPackagesPendingProcessCachedList.add(appPackage);
						}
					} else {
						// app is in the cached list: remove it
						appPackagesPendingProcessCachedList.remove(appPackage);
					}
				}
			}
		}

		// Written back even when unchanged, so the first successful run turns a missing key into a
		// stored list.
		PreferencesHolder.getPreferences().putStringList(PREF_PACKAGES_PENDING_PROCESSING_LIST, appPackagesPendingProcessCachedList);

		if (DiscoveryLog.isLoggable(1)) {
			int newNumCachedPackages = appPackagesPendingProcessCachedList.size();
			DiscoveryLog.log("newNumCachedPackages: " + newNumCachedPackages);
			DiscoveryLog.log("appPackagesPendingProcessCachedList: " + Arrays.toString(appPackagesPendingProcessCachedList.toArray()));
		}
	}

	private void removePending(String appPackage) {
		DiscoveryLog.logCallIfEnabled(1);

		List<String> appPackagesPendingProcessCachedList = PreferencesHolder.getPreferences().getStringList(PREF_PACKAGES_PENDING_PROCESSING_LIST, (List<String>)null);
		if (appPackagesPendingProcessCachedList != null) {
			// List.remove(Object) removes only the first occurrence of the package.
			appPackagesPendingProcessCachedList.remove(appPackage);
		}
		PreferencesHolder.getPreferences().putStringList(PREF_PACKAGES_PENDING_PROCESSING_LIST, appPackagesPendingProcessCachedList);
	}

	private void markReady() {
		DiscoveryLog.logCallIfEnabled(1);

		// State is set before notifying, so callbacks already see READY.
		setState(StatefulComponent.State.READY);
		notifyReady();
	}

	private void markNotInit() {
		DiscoveryLog.logCallIfEnabled(1);

		setState(StatefulComponent.State.NOT_INIT);
		// The error is reported with null, since no cause is available here.
		notifyError(null);
	}


	// ------------------------------------------------------------------------
	//
	// CALLBACKS
	//
	// ------------------------------------------------------------------------

	public interface OnDoneListener {
		/**
		 * Called when processPackage or onPackageRemoved ends, either on mapping failure or from
		 * the completion callback in reportInstall.
		 */
		public void onDone();
	}


	public interface OnChangeListener {
		/**
		 * Fired after each processed install or removal, before the caller's OnDoneListener.
		 */
		public void onChanged();
	}


}
