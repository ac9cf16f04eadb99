/*
 * Holds an enum state behind synchronized methods and notifies a single listener on each real
 * change. The conditional setters let a caller switch the state only from, or only not from, given
 * states in one atomic step.
 */
package com.mirarex.unlimited.vpn.unblock.websites.util;

public class ObservableEnum<T extends Enum<T>> {
	public interface StateListener<T extends Enum<T>> {
		void onChanged(T oldState, T newState);
	}

	private T state;
	private StateListener<T> listener;

	public void setListener(StateListener<T> listener) {
		this.listener = listener;
	}

	public synchronized T get() {
		return state;
	}

	/**
	 * Returns the previous state when the switch happens. Returns null when the current state is
	 * null, is not listed, or already equals newState. Example: with state RUNNING,
	 * setIfCurrentIn(STOPPED, RUNNING, PAUSED) sets STOPPED and returns RUNNING.
	 */
	public synchronized T setIfCurrentIn(T newState, T... oldStates) {
		if(state == null)
			return null;

		for(Enum currState: oldStates) {
			if (state == currState)
				return set(newState);
		}
		return null;
	}

	/**
	 * A null current state always switches; a listed state blocks the switch.
	 */
	public synchronized T setIfCurrentNotIn(T newState, T... oldStates) {
		if(state == null)
			return set(newState);

		for(Enum currState: oldStates) {
			if (state == currState)
				return null;
		}
		return set(newState);
	}

	/**
	 * The listener runs while the lock is held, so it must not wait on another thread that uses
	 * this object.
	 */
	public synchronized T set(T newState) {
		if(state != newState) {
			T old = state;
			state = newState;
			if(listener != null)
				listener.onChanged(old, state);

			return old;
		}
		return null;
	}
}
