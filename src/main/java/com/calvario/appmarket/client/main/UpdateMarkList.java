/*
 * Callback through which a receiver is told to refresh its list.
 */
package com.calvario.appmarket.client.main;

public interface UpdateMarkList {
	public void updateList();
}
