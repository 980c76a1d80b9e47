/*
 * Callback through which a receiver is told to refresh its gift content.
 */
package com.calvario.appmarket.client.main;

/**
 * updategiftbox
 *
 */
public interface Updategift {
	public void updategift();
}
