/*
 * Shows a launch screen that either opens FirstOpenDialog on first start or shows a saved guide
 * picture, then moves on to MainActivity. On later starts, onCreate reads the cached guide
 * response, enables taps only when both the picture and a first guide entry exist, and starts a
 * worker thread. Each onResume posts message 1, which opens MainActivity after 3000 ms unless
 * clickHandler or onDestroy removes it first. The worker posts the guide request, caches the reply
 * and, when the first guide's id differs from the cached one, downloads its picture and saves it
 * under PIC_PATH + PIC_NAME for the next start.
 */
package com.calvario.appmarket.client.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.GuideBean;
import com.calvario.appmarket.client.module.dialog.FirstOpenDialog;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.game.VariousDetailActivity;
import com.calvario.appmarket.client.module.home.WebActivity;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.httpclient.request.BaseRequest;
import com.calvario.appmarket.httpclient.request.GuideRequest;
import com.calvario.appmarket.httpclient.response.GuideResponse;
import com.calvario.appmarket.util.BitmapUtils;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.Util;
import com.calvario.appmarket.httpclient.HttpConnectWrapper;
import com.yi.lib.utils.FileUtils;
import com.yi.lib.utils.ToolUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * 
 * 这是个引导页面
 * 
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	/**
	 * Read from this activity's preferences with a default of true, so a fresh install takes the
	 * dialog path; onResume also checks it before scheduling the exit.
	 */
	private boolean isfirst;
	private GuideResponse mResponse;
	/**
	 * Message 1 is the single exit path: it opens MainActivity and closes this screen, whether
	 * posted after a delay or at once from onActivityResult.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Util.startActivity(GuideActivity.this, MainActivity.class);
				GuideActivity.this.finish();
				break;

			}
		}

	};
	/**
	 * Id of the first cached guide, or 0 when nothing was cached; getInfo compares it with the
	 * fresh reply to decide whether the picture must be downloaded again.
	 */
	private int guideId = 0;
	/**
	 * Latch so that only the first tap routes; a second tap while the next screen opens is
	 * ignored.
	 */
	private int click = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		guideView = (ImageView) findViewById(R.id.guideView);
		SharedPreferences sp = getPreferences(MODE_PRIVATE);

		isfirst = sp.getBoolean("isfirst", true);

		if (isfirst) {
			Intent intent = new Intent(this, FirstOpenDialog.class);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
		} else {
			// Decoded within 480 by 800 bounds from the file that saveFile wrote on an earlier
			// run; null when no picture was saved yet.
			Bitmap mBitmap = BitmapUtils.getBitmap(PIC_PATH + PIC_NAME, 480,
					800);
			fetchFromCache();
			// Listeners are attached only when both checks pass, so clickHandler can call get(0)
			// on the guide list without a size check.
			if (mBitmap != null && mResponse != null
					&& mResponse.getGuides() != null
					&& mResponse.getGuides().size() > 0
					&& mResponse.getGuides().get(0) != null) {
				guideView.setImageBitmap(mBitmap);
				findViewById(R.id.ImageView1).setOnClickListener(this);
				guideView.setOnClickListener(this);
			}

			// Started after fetchFromCache, so guideId already holds the cached id when getInfo
			// compares it.
			new Thread(connectNet).start();

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageView1:
		case R.id.guideView:
			if (click == 0) {
				clickHandler();
				click = 1;
			}
			break;
		}

	}

	/**
	 * Routes on the first guide's stype: 1 opens game details, 2 a game zone, 3 a web page, 4
	 * queues a download and opens MainActivity. For any other stype, or if building the download
	 * throws, it returns before removing message 1, so the 3000 ms timer still opens MainActivity.
	 */
	protected void clickHandler() {
		GuideBean mGuideBean = mResponse.getGuides().get(0);
		Bundle bundle = new Bundle();
		switch (mGuideBean.getStype()) {
		// 游戏详细信息

		case 1:
			bundle.putString("gid", mGuideBean.getSid());
			bundle.putInt("convertpage", 15);
			bundle.putInt("openType", 1);
			Util.startActivity(GuideActivity.this, GameDetailActivity.class,
					bundle);
			finish();
			break;
		// 游戏专区
		case 2:
			Intent mIntent = new Intent(GuideActivity.this,
					VariousDetailActivity.class);
			mIntent.putExtra("gsid", mGuideBean.getSid());
			mIntent.putExtra("typename", mGuideBean.getGname());
			mIntent.putExtra("varioustype", 8);
			mIntent.putExtra("openType", 1);

			startActivity(mIntent);
			GuideActivity.this.overridePendingTransition(
					R.anim.move_right_in_activity, android.R.anim.fade_out);
			finish();
			break;
		// 网络地址
		case 3:
			Intent mIntent3 = new Intent(GuideActivity.this, WebActivity.class);
			mIntent3.putExtra("url", mGuideBean.getSid());
			mIntent3.putExtra("openType", 1);
			startActivity(mIntent3);
			GuideActivity.this.overridePendingTransition(
					R.anim.move_right_in_activity, android.R.anim.fade_out);
			finish();

			break;
		// 下载
		case 4:

			// Tasks are added to the shared DownloadManager instance, so the download goes on
			// after this screen finishes.
			DownloadManager mDownloadManager = DownloadManager.getInstance(
					getApplication(), GuideActivity.this);

			try {
				DownloadInfo mDownloadInfo = new DownloadInfo(
						mGuideBean.getGurl(), Constants.DOWNLOAD_PATH,
						Util.getSize(mGuideBean.getGsize()),
						mGuideBean.getGname(), mGuideBean.getPakg(),
						mGuideBean.getIcon(), mGuideBean.getSid(),
						"15", XLJApplication.getCallback());

				DownloadThread downloadThread = new DownloadThread(
						mDownloadManager, mDownloadInfo);
				DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(downloadThread,
						mDownloadInfo);

				// No Wi-Fi reminder: it would show on this finishing screen and the task be lost
				mDownloadManager.addTask(task, GuideActivity.this, false);

				Util.startActivity(GuideActivity.this, MainActivity.class);
				Toast.makeText(GuideActivity.this,
						"为您下载推荐游戏（" + mGuideBean.getGname() + "）",
						Toast.LENGTH_SHORT).show();
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			break;
		default:
			return;
		}
		// Removes the pending exit so MainActivity is not started a second time on top of the
		// chosen screen.
		handler.removeMessages(1);

	}

	private ImageView guideView;

	/**
	 * Loads the cached reply for guide request "156"; null, the text "null" or an empty string
	 * count as no cache and leave an empty GuideResponse in mResponse. If parsing returns null,
	 * mResponse becomes null, which the check in onCreate handles.
	 */
	private void fetchFromCache() {
		mResponse = new GuideResponse();
		String allowCache = mResponse.fetchFromCache(new GuideRequest("156"));

		if (allowCache != null && !"null".equals(allowCache)
				&& !"".equals(allowCache)) {
			mResponse = (GuideResponse) mResponse.parse(allowCache);

			if (mResponse != null && mResponse.getGuides() != null
					&& mResponse.getGuides().size() > 0
					&& mResponse.getGuides().get(0) != null)
				guideId = mResponse.getGuides().get(0).getId();
		}

		MLog.e("guide ----------->fetchFromCache:" + allowCache);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
		// Each resume posts its own delayed message 1; on first start the exit comes from
		// onActivityResult instead.
		if (!isfirst) {
			Message message = Message.obtain();
			message.what = 1;
			handler.sendMessageDelayed(message, 3000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending exit so MainActivity is not opened after this screen is destroyed.
		handler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * Shared by onCreate, which reads the picture, and saveFile, which writes it.
	 */
	public static String PIC_PATH = Constants.DOWNLOAD_PATH + File.separator
			+ "pic" + File.separator;
	public static String PIC_NAME = "guide_pic";

	private Runnable connectNet = new Runnable() {

		@Override
		public void run() {
			getInfo();

		}
	};

	/**
	 * Runs on the worker thread and does nothing without a network. Any exception, such as an
	 * empty guide list at get(0), is logged and discarded. The cache and picture are left as they
	 * were, and the next start still uses the old data. Example: cached id 7 and fresh id 9
	 * download the new picture, while equal ids keep the saved file.
	 */
	private void getInfo() {

		GuideResponse newResponse = new GuideResponse();
		if (ToolUtils.isNetworkAvailable(this)) {
			HttpConnectWrapper httpConnect = new HttpConnectWrapper(GuideActivity.this);

			BaseRequest mRequest = new GuideRequest("156");

			// The URL is set on HttpConnectWrapper before the post, which then sends "param="
			// followed by the request's post data.
			HttpConnectWrapper.initURL(mRequest.fetchUrl());
			InputStream inputStream = null;
			try {

				inputStream = httpConnect.httpPost(
						("param=" + mRequest.fetchPost()).getBytes(), null);
				String allowCache = getStreamString(httpConnect, inputStream);

				MLog.e("my  guide:---getInfo----str=" + allowCache);

				newResponse = (GuideResponse) newResponse.parse(allowCache);

				if (allowCache != null && !"null".equals(allowCache)
						&& !"".equals(allowCache) && newResponse != null) {

					newResponse.saveToCache(allowCache, mRequest);
					MLog.e("my  guide:--数据缓存-------OK");

					if (guideId != newResponse.getGuides().get(0).getId()) {
						Bitmap mBitmap = null;
						String PicPath = newResponse.getGuides().get(0)
								.getPic();
						MLog.e("Pic netpath=" + PicPath);

						byte[] byteArray = getImage(PicPath);
						if (byteArray != null) {
							mBitmap = BitmapFactory.decodeByteArray(byteArray,
									0, byteArray.length);
						}
						if (mBitmap != null) {
							saveFile(mBitmap, PIC_NAME);
						}
						MLog.e("my  guide:--图片保存-------OK");

					}
				}
			} catch (Exception e) {
				MLog.e("my  guide:----=Exception---");
			} finally {
				// Runs on success and on failure, so the stream is closed and the connection
				// dropped either way.
				FileUtils.closeStream(inputStream);
				if (httpConnect != null) {
					httpConnect.disconnect();
				}
			}
		}

	}

	/**
	 * Decompresses with gzip when the Content-Encoding header ends in "gzip" in any case, and
	 * otherwise reads the stream as plain text. readLine drops line breaks, so a multi-line body
	 * comes back as one joined string. Returns null for a null stream or a read error.
	 */
	private String getStreamString(HttpConnectWrapper httpConnect,
			InputStream inputStream) {

		String resultJson = null;
		if (inputStream != null) {
			StringBuffer stringBuffer = null;
			String temp = null;
			BufferedReader bufferedReader = null;
			GZIPInputStream gzipStream = null;
			try {
				String contentEncoding = httpConnect.getContentEncoding();
				if (!TextUtils.isEmpty(contentEncoding)
						&& contentEncoding.toLowerCase().endsWith("gzip")) {
					gzipStream = new GZIPInputStream(inputStream);
					bufferedReader = new BufferedReader(new InputStreamReader(
							gzipStream));
				} else {
					bufferedReader = new BufferedReader(new InputStreamReader(
							inputStream));
				}
				stringBuffer = new StringBuffer();
				while ((temp = bufferedReader.readLine()) != null) {
					stringBuffer.append(temp);
				}
				resultJson = stringBuffer.toString();
			} catch (Exception e) {
				e.printStackTrace();
				MLog.e("my guide--- getStreamString:-----Exception--");
			} finally {
				try {
					if (bufferedReader != null) {
						bufferedReader.close();
					}
					if (gzipStream != null) {
						gzipStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultJson;
	}

	/**
	 * createFile prepares the path first, then the bitmap is written over any earlier file as JPEG
	 * at quality 80.
	 */
	public void saveFile(Bitmap bm, String mfileName) {
		BufferedOutputStream bos;
		try {
			FileUtils.createFile(PIC_PATH + mfileName);

			File myCaptureFile = new File(PIC_PATH + mfileName);

			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);

			bos.flush();

			bos.close();
		} catch (FileNotFoundException e) {
			MLog.e("FileNotFoundException e");
			e.printStackTrace();
		} catch (IOException e) {
			MLog.e("IOException e");
			e.printStackTrace();
		}
	}

	/**
	 * Uses a 5 second connect timeout. HttpURLConnection's getInputStream throws for error
	 * statuses, so those reach getInfo as exceptions. The finally block disconnects after
	 * readStream has drained the body.
	 */
	public byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		try {
			InputStream inStream = conn.getInputStream();
			if (conn.getResponseCode() == 200) {
				return readStream(inStream);
			} else
				return null;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Copies in 1024-byte chunks until end of stream and closes the input stream too, so callers
	 * must not reuse it.
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * The caller receives an open connection stream and must close it; non-200 replies return
	 * null.
	 */
	public InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * Handles request 3 from FirstOpenDialog. Result 1 closes the app screen, 2 refreshes guide
	 * data, stores isfirst as false and exits at once, and 3 refreshes and exits without storing,
	 * so the dialog shows again on the next start. Any other result code leaves this screen open.
	 */
	@SuppressWarnings("static-access")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3:
			switch (resultCode) {
			case 1:
				finish();

				break;
			case 2:
				new Thread(connectNet).start();

				SharedPreferences sp = getPreferences(MODE_PRIVATE);
				sp.edit().putBoolean("isfirst", false).commit();
				GuideActivity.this.handler.sendEmptyMessage(1);
				break;
			case 3:

				new Thread(this.connectNet).start();
				GuideActivity.this.handler.sendEmptyMessage(1);
				break;
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
