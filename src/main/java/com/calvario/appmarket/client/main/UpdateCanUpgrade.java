/*
 * Callback that tells its receiver to refresh its upgradable-app state.
 */
package com.calvario.appmarket.client.main;

public interface UpdateCanUpgrade {
	public void updateCanUpgrade();
}
