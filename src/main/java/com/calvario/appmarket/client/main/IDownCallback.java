/*
 * Callbacks for an added or removed package and for two refresh signals, one carrying a
 * DownloadInfo.
 */
package com.calvario.appmarket.client.main;

import com.calvario.appmarket.download.DownloadInfo;

public interface IDownCallback {

    public void updatePackage(boolean isAdded,String pkgName);
    public void onReflush();
    public void onReflush(DownloadInfo download);
}
