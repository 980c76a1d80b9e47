/*
 * Its one method passes no value, so implementers fetch counts themselves.
 */
package com.calvario.appmarket.client.main;

/** 下载数量变化回调 */
public interface DownloadCountObserve {
	public  void updateCount();
}
