package com.calvario.appmarket.download;

/**
 * Gives every IDownloadCallback method an empty body, so a subclass overrides only the events it
 * needs; DownloadThread calls onDownBefore and onDowning on whichever callback its DownloadInfo
 * holds.
 */
public class SimpleDownloadCallback implements IDownloadCallback {
    @Override
    public void onDownBefore() {
    }

    @Override
    public void onDowning(long downloaded, long maxsize, float progress,
                          int speed, DownloadInfo downloadInfo) {
    }

    @Override
    public void onDownError(long downloaded, float progress, DownloadInfo downloadInfo) {
    }

    @Override
    public void onDownFinished(DownloadInfo downloadInfo) {
    }

    @Override
    public void onCancelDown(DownloadInfo downloadInfo) {
    }

    @Override
    public void onPauseDown(DownloadInfo download) {

    }

    @Override
    public void onResumeDown(DownloadInfo download) {

    }
}
