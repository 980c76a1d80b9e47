/*
 * Carries one download count that is given at construction and can be changed by the setter; the
 * only constructor always replaces the field's initial 0.
 */
package com.calvario.appmarket.bean;

public class DownloadCountEvent {
	int downloadingCount = 0;

	public DownloadCountEvent(int downloadingCount) {
		super();
		this.downloadingCount = downloadingCount;
	}

	public int getDownloadingCount() {
		return this.downloadingCount;
	}

	public void setDownloadingCount(int downloadingCount) {
		this.downloadingCount = downloadingCount;
	}
}
