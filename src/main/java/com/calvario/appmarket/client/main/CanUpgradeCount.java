/*
 * Single-method callback that receives the InstallGameinfo list as an ArrayList.
 */
package com.calvario.appmarket.client.main;

import com.calvario.appmarket.bean.InstallGameinfo;

import java.util.ArrayList;

/**
 * 可升级应用列表回调
 */
public interface CanUpgradeCount {

	public abstract void UpgradeCount(ArrayList<InstallGameinfo> games);
}
