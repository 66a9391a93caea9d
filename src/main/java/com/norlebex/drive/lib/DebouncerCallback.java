/*
 * Receives a key from Debouncer once that key's calls have stopped, running on the debouncer's
 * scheduler thread.
 */
package com.norlebex.drive.lib;

public abstract class DebouncerCallback<T>{
	public abstract void call(T event);
}
