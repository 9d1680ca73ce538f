/*
 * Callback for objects that are told when a background task has finished.
 */
package it.ralbevel.android;

public interface OnTaskCompleted{
	public void onTaskCompleted();
}
