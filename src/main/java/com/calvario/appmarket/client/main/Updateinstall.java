/*
 * Callback through which a receiver is told to refresh its installed-apps state.
 */
package com.calvario.appmarket.client.main;

/**
 * updateapps
 */
public interface Updateinstall {
	public void updateinstall();
}
