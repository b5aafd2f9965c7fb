package com.ironsource.mobilcore.discovery.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bounded pool that hands items to listeners rather than returning them, so a caller may receive
 * its item later from another caller's release.
 */
public abstract class ObjectPool<T> {

	/*
	 * A listener to queue.
	 */
	public interface ItemListener<K> {
		public void onItemReady(K item);
	}

	private List<T> availableItems;
	private List<ItemListener> pendingListeners;
	private HashMap<T, Integer> allItems;
	private int maxObjects;

	public ObjectPool(int maxNumObjects) {
		DiscoveryLog.logIfEnabled("maxNumObjects:" + maxNumObjects, DiscoveryLog.LOG_OTHER);

		this.maxObjects = maxNumObjects;
		this.availableItems = new ArrayList<T>();
		this.pendingListeners = new ArrayList<ItemListener>();
		this.allItems = new HashMap<T, Integer>();
	}

	/*
	 * Acquire an item from the pool. If no item exists, create a new one. If pool is at max capacity, add the listener to the pending listeners;
	 * it gets an item once one is released.
	 */
	public synchronized void acquire(ItemListener<T> listener) {
		boolean hasAvailableItem = !availableItems.isEmpty();
		// allItems counts every item ever created, checked out or not, so this caps the total at
		// maxObjects.
		boolean canCreateMoreItems = allItems.size() < maxObjects;
		DiscoveryLog.logIfEnabled("hasAvailableItem:" + hasAvailableItem + " , canCreateMoreItems:" + canCreateMoreItems,
				DiscoveryLog.LOG_OTHER);

		if (hasAvailableItem) {
			T item = availableItems.remove(0);
			DiscoveryLog.logIfEnabled("giving available item to listener. item id:" + allItems.get(item), DiscoveryLog.LOG_OTHER);
			// The listener runs while the pool lock is held, so it must not block on another
			// thread that needs this pool.
			listener.onItemReady(item);
		}
		else if (canCreateMoreItems) {
			T item = createItem();
			// The id is the creation order, 0 for the first item, 1 for the second, and so on.
			allItems.put(item, allItems.size());
			DiscoveryLog.logIfEnabled("created new item. item id:" + allItems.get(item) + ", up to date mAllItemsPool.size():" + allItems.size(),
					DiscoveryLog.LOG_OTHER);
			listener.onItemReady(item);
		}
		else {
			pendingListeners.add(listener);
			DiscoveryLog.logIfEnabled("adding listener to queue. mListenersQueue.size():" + pendingListeners.size(), DiscoveryLog.LOG_OTHER);
		}
	}

	/*
	 * Release an item into the pool. If there are listeners waiting, notify the observer, otherwise move the item into the free pool.
	 */
	public synchronized void release(T item) {

		boolean hasQueuedListener = !pendingListeners.isEmpty();
		DiscoveryLog.logIfEnabled("hasQueuedListener:" + hasQueuedListener, DiscoveryLog.LOG_OTHER);

		if (hasQueuedListener) {
			DiscoveryLog.logIfEnabled("giving freed item to listener. item id:" + allItems.get(item), DiscoveryLog.LOG_OTHER);
			// The freed item goes straight to the oldest waiting listener and never enters
			// availableItems.
			pendingListeners.remove(0).onItemReady(item);
		}

		else {
			// Releasing an item that is not checked out, or releasing it twice, is not detected
			// and would put it in the list more than once.
			availableItems.add(item);
			DiscoveryLog.logIfEnabled("no more listeners. add item to pool. new mAvailableItemsPool.size:" + availableItems.size(),
					DiscoveryLog.LOG_OTHER);
		}
	}

	protected abstract T createItem();

	/**
	 * True only when nothing is checked out, including when no item has been created yet (0 == 0).
	 */
	protected synchronized boolean allItemsAvailable(){
		return availableItems.size() == allItems.size();
	}
}
