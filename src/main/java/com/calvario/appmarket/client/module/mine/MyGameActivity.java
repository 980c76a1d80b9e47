/*
 * Lists the user's games as the server reports them for the apps installed on this device. On each
 * resume, updateinstall gathers the installed non-system packages into appinfos and sends them
 * with the device IMEI in a request. update then replaces listappinfos with the server's list and
 * refreshes the adapter. Tapping a row opens the game detail screen for that entry's id.
 */
package com.calvario.appmarket.client.module.mine;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.InstallGameinfo;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.mine.adapter.InstalledAdapter;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.AlreadyInstallResponse;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyGameActivity extends TitleBarActivity {

	private InstalledAdapter adapter;
	private PullToRefreshListView installedLV;
	
	/**
	 * Local package snapshot sent to the server, rebuilt on every resume.
	 */
	private ArrayList<InstallGameinfo> appinfos = new ArrayList<InstallGameinfo>();
	/**
	 * Rows shown by the adapter; only update changes them.
	 */
	private ArrayList<InstallGameinfo> listappinfos = new ArrayList<InstallGameinfo>();
	List<PackageInfo> packages;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygame);
		tvTitle.setText("我的游戏");
		adapter = new InstalledAdapter(this, listappinfos);
		installedLV = (PullToRefreshListView) findViewById(R.id.listview);
		installedLV.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Bundle bundle = new Bundle();
						bundle.putString("gid", listappinfos.get(position)
								.getId());
						bundle.putInt("convertpage", 3);
						Util.startActivity(MyGameActivity.this,
								GameDetailActivity.class, bundle);
					}
				});
		installedLV.getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected void initView() {

	}

	private void getData() {
		mManager.getAlreadyInstall(this, "130", appinfos, Util.getImei(this),
				this);
	}

	/**
	 * Clears the previous snapshot first so repeated resumes don't pile up duplicates; the version
	 * code is stored as a string.
	 */
	private void getAllAppinfo() {
		appinfos.clear();
		packages = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			InstallGameinfo tmpInfo = new InstallGameinfo();
			tmpInfo.pakg = packageInfo.packageName;
			tmpInfo.gversion = "" + packageInfo.versionCode;
			tmpInfo.vn = packageInfo.versionName;

			// 只保留非系统应用
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				appinfos.add(tmpInfo);
			}
		}
	}

	/**
	 * Ignores failed responses; a null list from the server empties the screen instead of keeping
	 * the old rows.
	 */
	public void update(Observable o, BaseResponse response) {
		if (response != null) {
			switch (response.errorCode) {
			case 0: {
				if (response instanceof AlreadyInstallResponse) {
					AlreadyInstallResponse r = (AlreadyInstallResponse) response;
					listappinfos.clear();
					if (r.getInstallGameinfos() != null) {
						listappinfos.addAll(r.getInstallGameinfos());
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}

			default:
				break;
			}
		}

	}

	/**
	 * The package scan must run first because getData sends appinfos as it stands.
	 */
	public void updateinstall() {
		getAllAppinfo();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateinstall();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

}
