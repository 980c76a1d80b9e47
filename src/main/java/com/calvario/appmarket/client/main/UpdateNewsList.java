/*
 * Callback through which a receiver is told to refresh its news list.
 */
package com.calvario.appmarket.client.main;

public interface UpdateNewsList {
	public void updateList();
}
