/*
 * Events a download sends to its listener: before starting, on progress with bytes, total,
 * fraction and speed, and on error, finish, cancel, pause and resume.
 */
package com.calvario.appmarket.download;

public interface IDownloadCallback {
    void onDownBefore();

    void onDowning(long downloaded, long maxsize, float progress, int speed, DownloadInfo info);

    void onDownError(long donwloaded, float progress, DownloadInfo mDownloadInfo);

    void onDownFinished(DownloadInfo mDownloadInfo);

    void onCancelDown(DownloadInfo download);

    void onPauseDown(DownloadInfo download);

    void onResumeDown(DownloadInfo download);
}
