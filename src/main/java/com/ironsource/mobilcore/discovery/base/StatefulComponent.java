/*
 * Tracks a component's lifecycle through NOT_INIT, PREPARING and READY, with every state read and
 * write synchronized on the instance. start moves NOT_INIT to PREPARING and calls the subclass
 * initialize. Later start calls do nothing unless the state has been set back to NOT_INIT.
 */
package com.ironsource.mobilcore.discovery.base;

import com.ironsource.mobilcore.discovery.utils.DiscoveryLog;

public abstract class StatefulComponent {

	private State				state;

	protected StatefulComponent() {
		// This runs before any subclass constructor body and calls getLogFlag through setState, so
		// getLogFlag must not depend on subclass fields.
		setState(State.NOT_INIT);
	}

	protected synchronized void start() {
		if (getState() == State.NOT_INIT) {
			setState(State.PREPARING);
			initialize();
		}
	}

	protected synchronized State getState() {
		return state;
	}

	protected synchronized void setState(State state) {
		if (DiscoveryLog.isLoggable(getLogFlag())) {
			DiscoveryLog.log("from:" + this.state + " , to:" + state);
		}

		this.state = state;
	}

	protected abstract void initialize();

	protected abstract int getLogFlag();

	public static enum State {
		NOT_INIT, PREPARING, READY
	}
}
