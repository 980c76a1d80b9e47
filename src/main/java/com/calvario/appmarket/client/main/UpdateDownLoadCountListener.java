/*
 * Callback that tells its receiver to refresh a displayed download count.
 */
package com.calvario.appmarket.client.main;

public interface UpdateDownLoadCountListener {
	public void refreshCount();
}
