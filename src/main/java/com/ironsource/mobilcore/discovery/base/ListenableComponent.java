/*
 * Adds a listener set to StatefulComponent so that subclasses can announce readiness or failure.
 * Listeners are held in a CopyOnWriteArraySet, so each notify loop iterates a snapshot, a callback
 * may add or remove listeners, and adding the same listener twice keeps one entry.
 */
package com.ironsource.mobilcore.discovery.base;

import com.ironsource.mobilcore.discovery.utils.DiscoveryLog;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class ListenableComponent
		extends StatefulComponent {

	private CopyOnWriteArraySet<Listener>	listeners	= new CopyOnWriteArraySet<Listener>();

	protected ListenableComponent() {
	}

	/**
	 * A listener added while the state is already READY gets onReady at once, so a late subscriber
	 * still learns of readiness. That first call runs on the caller's thread, inside this
	 * synchronized method.
	 */
	public synchronized void addListener(Listener l) {
		State state = getState();

		if (DiscoveryLog.isLoggable(getLogFlag())) {
			DiscoveryLog.log("current state:" + state.toString());
		}

		listeners.add(l);

		if (state.equals(State.READY)) {
			l.onReady();
		}
	}

	public synchronized void removeListener(Listener l) {
		if (DiscoveryLog.isLoggable(getLogFlag())) {
			DiscoveryLog.logCall();
		}

		listeners.remove(l);
	}

	/**
	 * Not synchronized. The copy-on-write set lets it run while another thread adds or removes a
	 * listener.
	 */
	protected void notifyReady() {
		if (DiscoveryLog.isLoggable(getLogFlag())) {
			DiscoveryLog.logCall();
		}

		for (Listener l : listeners) {
			l.onReady();
		}
	}

	protected void notifyError(ErrorInfo errorInfo) {
		if (DiscoveryLog.isLoggable(getLogFlag())) {
			DiscoveryLog.logCall();
		}

		for (Listener l : listeners) {
			l.onError(errorInfo);
		}
	}

	public static interface Listener {
		void onReady();

		void onError(ErrorInfo errorInfo);
	}

	/**
	 * A non-static inner class, so a new instance needs an enclosing component, as the subclasses'
	 * own calls supply.
	 */
	public class ErrorInfo {
		private String	message;

		public ErrorInfo(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}
}
