/*
 * Reuses MainActivity's screen whole and only answers false to isHomeScreen, so it never counts as
 * the home screen.
 */
package com.norleria.icontrazioni;

/**
 * The secondary chronometer screen opened when a contraction starts: the home layout with a back
 * arrow and no navigation bar.
 */
public class ActivityContraction extends MainActivity {

	@Override
	protected boolean isHomeScreen() {
		return false;
	}
}
