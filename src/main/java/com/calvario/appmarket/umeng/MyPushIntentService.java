/*
 * Turns each incoming push message into a stored record, a status-bar notification and a
 * statistics report. onMessage parses the JSON body into a UMessage, stamps it with a "MM-dd
 * HH:mm" time, saves it unless ptype is "10", broadcasts a fixed action, starts the picture
 * download in setNoti and reports through mManager with this service as the Observer that receives
 * update. The background download hands its Bitmap to onPostExecute. That method restores the
 * createtime and pushid captured for this message and builds the notification through
 * AddNotofication and shownotification. shownotification picks the icon and tap target from ptype
 * and download. The shared fields createtime and pushid are written in onMessage and read while
 * building; both sides synchronize on the service instance.
 */
package com.calvario.appmarket.umeng;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.game.ClassifyDetailActivity;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.game.OtherGameDetailActivity;
import com.calvario.appmarket.client.module.game.VariousDetailActivity;
import com.calvario.appmarket.client.module.onlinegame.NetGameGiftDetailActivity;
import com.calvario.appmarket.client.module.onlinegame.NetHuoDongDetailActivity;
import com.calvario.appmarket.db.MyMessageDBHelper;
import com.calvario.appmarket.httpclient.BaseManager;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.PushStatisticsResponse;
import com.calvario.appmarket.receiver.PrometheusServices;
import com.calvario.appmarket.util.MLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService implements Observer{
	
    private static final String TAG = MyPushIntentService.class.getName();
    private NotificationManager notificationManager;
     private static int NOTIFYCATION_ID = 0; 
     private MyMessageDBHelper myMessageDBHelper;
     /**
      * SimpleDateFormat keeps internal state, so it is used only inside the synchronized
      * onMessage. It prints month-day and then 24-hour time, the text shown in the notification's
      * time field.
      */
     SimpleDateFormat formatter = new  SimpleDateFormat("MM-dd HH:mm"); 
     Notification notification;
     
	    public BaseManager mManager;//定义基础管理器引用
     
	@Override
	public void onCreate() {
		super.onCreate();
		 notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		 myMessageDBHelper = MyMessageDBHelper.getInstance(this);
		 mManager = BaseManager.createManager(this);

	}

	
	@Override 
	protected synchronized void onMessage(Context context, Intent intent) { 
	    super.onMessage(context, intent);
	    try {
	    	String message = intent.getStringExtra("body");
	    	 // Any failure here or later, such as a malformed JSON body, is swallowed by the empty
	    	 // catch. No record, broadcast, notification or statistic is then produced for that
	    	 // message.
	    	 UMessage msg = new UMessage(new JSONObject(message));
	       Log.d(TAG, "message=" + message);
	    	Date date = new Date(); 
	       createtime = formatter.format(date);
	    	
	    	//存储到数据库，ptype为10的消息不存储
	    	if (!"10".equals(msg.extra.get("ptype"))) {
	    		// The record stores the message id, title, text, activity, url, ptype and item id
	    		// extras, together with the formatted arrival time.
	    		myMessageDBHelper.AddMessage(msg.extra.get("msgid"),msg.title,msg.text,msg.activity,msg.extra.get("url"),msg.extra.get("ptype"),msg.extra.get("id"),createtime);	
	    	}
		    	Intent myintent = new Intent("com.calvario.pushnews");
		 	    sendBroadcast(myintent);  
	    	Map<String, String> extra = msg.extra;
	    	String pic=extra.get("pic");
	    	//在此设置notification
	    	//logo加载网络图片（无则用本地）
			setNoti(msg, context, pic);
			
			//统计
			pushid=extra.get("msgid");
			// The service passes itself as the Observer, so the server reply comes back through
			// update.
			mManager.PushStatistic(context, "140", pushid, "1",
					this);
	    } catch (Exception e) {
	    }
	}
	
	private void AddNotofication(UMessage msg,Bitmap b){
		
        String title = msg.title; 
        String body = msg.text; 
        String activity =msg.url;  
        Map<String, String> extra = msg.extra;  
        String pic=extra.get("pic");
		// The url is taken from msg.url, while the item id and target type are read from extra
		// inside shownotification.
		shownotification(extra,pic,title, body,activity,b);
	}

	@SuppressLint("NewApi")
	 private void shownotification(Map<String, String> extra, String pic, String title,String bodytext,
				 String url,Bitmap b) {

		 Notification notification; 
		 // A missing, empty or non-numeric ptype leaves type at 7. That value routes the tap to
		 // MainActivity alone.
		 int type = 7;
		 // Download starts as "N", so the direct-download branch is taken only when the extra is
		 // present and equals "Y".
		 String download = "N";
		  MLog.e("----------extra.toString()="+extra.toString());
		// 获得insertMessage类型type,方便跳转到不同的地方去
		 //默认不为立即下载
		  if (null != extra && null != extra.get("ptype")
					&& !extra.get("ptype").equals("")) {
				// 获得insertMessage类型type,方便跳转到不同的地方去
				try {
					type = Integer.valueOf(extra.get("ptype"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != extra && null != extra.get("download")
					&& !extra.get("download").equals("")) {
				try {
					download = extra.get("download");
					MLog.e("----------download="+download);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		  
			//各种种通知
		 if(type != 10){
				 String tickerText = title;
				 long when = System.currentTimeMillis();

		   notification = new Notification();
		   notification.icon = R.drawable.ilaicon;
		   notification.largeIcon = b;
		   
		   notification.tickerText = tickerText;
		   notification.when = when;
		   // FLAG_AUTO_CANCEL removes the notification when it is tapped. DEFAULT_ALL asks for the
		   // default sound, vibration and lights.
		   notification.flags = Notification.FLAG_AUTO_CANCEL;//点击后消失
		   //声音震动
		   notification.defaults = Notification.DEFAULT_ALL;
		   	//对于ui的处理和字段的赋值
		   RemoteViews rv = new RemoteViews(getPackageName(),R.layout.notification_layout);
		   
		   // Without a downloaded bitmap, the custom layout falls back to the app icon resource.
		   if (null != b) {
			   rv.setImageViewBitmap(R.id.icon_image, b);
			  }else{
			   rv.setImageViewResource(R.id.icon_image, R.drawable.ilaicon);
		   }
		   rv.setTextViewText(R.id.tatel_text, title);
		   rv.setTextViewText(R.id.body_text, bodytext);
		   rv.setTextViewText(R.id.time_text, createtime);
		   
		   notification.contentView = rv;
		   
		   PendingIntent contentIntent;
			// A ptype 1 push with download "Y" does not open a screen. Tapping it starts
			// PrometheusServices with the url, name, game id, message id and wifi flag taken from
			// the extras.
			if(type == 1 && "Y".endsWith(download)){
					Intent  intents= new Intent(this, PrometheusServices.class);
						intents.putExtra("url", extra.get("url"));
					intents.putExtra("gname", extra.get("gname"));
					intents.putExtra("gid", extra.get("id"));
					intents.putExtra("pushid", extra.get("msgid"));
					intents.putExtra("iswifi", extra.get("iswifi"));
										
		      // FLAG_CANCEL_CURRENT discards any earlier matching PendingIntent, so the extras of
		      // this push are the ones delivered on tap.
		      contentIntent = PendingIntent.getService(
			        this, 
			        	  0, 
			         	 intents, 
			         	PendingIntent.FLAG_CANCEL_CURRENT);
			}else{
				// getActivities launches MainActivity underneath the detail screen, so pressing
				// back from the detail returns to the main screen.
				Intent[] stacks = makeIntentStacks(this,extra, type);
		      contentIntent = PendingIntent.getActivities(
		        this, 
		         NOTIFYCATION_ID, 
		         stacks, 
		         PendingIntent.FLAG_CANCEL_CURRENT);
			}
		   
		   notification.contentIntent = contentIntent;
		   
		   // Every notification is posted with id 0, so a newer push replaces one that is still
		   // showing.
		   notificationManager.notify(0, notification);
	 }else{
		 //ptype为10的通知样式，随机图标
		 Random random = new Random();
		 // nextInt(10) yields 0..9, so number is 1..10 and exactly one of the branches below
		 // always sets the icon.
		 int number = random.nextInt(10)+1;
		 String tickerText = title;
		 long when = System.currentTimeMillis();
		 
		 
		   notification = new Notification();
		   if(number==1){
		   notification.icon = R.drawable.icon1;
		   }else if(number==2){
		   notification.icon = R.drawable.icon2;   
		   }else if(number==3){
		   notification.icon = R.drawable.icon3;   
		   }else if(number==4){
		   notification.icon = R.drawable.icon4;   
		   }else if(number==5){
		   notification.icon = R.drawable.icon5;   
		   }else if(number==6){
		   notification.icon = R.drawable.icon6;   
		   }else if(number==7){
		   notification.icon = R.drawable.icon7;   
		   }else if(number==8){
		   notification.icon = R.drawable.icon8;   
		   }else if(number==9){
		   notification.icon = R.drawable.icon9;   
		   }else if(number==10){
		   notification.icon = R.drawable.icon10;   
		   }
		   notification.largeIcon = b;
		   
		   notification.tickerText = tickerText;
		   notification.when = when;
		   notification.flags = Notification.FLAG_AUTO_CANCEL;//点击后消失
		   //声音震动
		   notification.defaults = Notification.DEFAULT_ALL;
		   
		   RemoteViews rv = new RemoteViews(getPackageName(),R.layout.notification_layout);
		   
		   if (null != b) {
			   rv.setImageViewBitmap(R.id.icon_image, b);
			  }else{
			   // The ptype 10 layout falls back to icon1, not the app icon, when no bitmap was
			   // loaded.
			   rv.setImageViewResource(R.id.icon_image, R.drawable.icon1);
		   }
		   rv.setTextViewText(R.id.tatel_text, title);
		   rv.setTextViewText(R.id.body_text, bodytext);
		   rv.setTextViewText(R.id.time_text, createtime);  
		   notification.contentView = rv;
		   
		   PendingIntent contentIntent;
		   // This branch opens a single activity without MainActivity beneath it.
		   Intent stacks = makeIntentStack(this,extra);
		      contentIntent = PendingIntent.getActivity(
						       this, 
						        NOTIFYCATION_ID, 
						         stacks, 
						        PendingIntent.FLAG_CANCEL_CURRENT);
		  
		   notification.contentIntent = contentIntent;
		   
		   notificationManager.notify(0, notification);
		 
	 }
		   
		   
		   
	 }
	

	@SuppressLint("NewApi")
	Intent[] makeIntentStacks(Context context,Map<String, String> extra,int type){ 
	    // Slot 0 is always the main launcher activity and slot 1 is the screen chosen by type.
	    // Types 7 and any unlisted value both put MainActivity in slot 1.
	    Intent[] intents = new Intent[2]; 
	    intents[0] = Intent.makeMainActivity(new ComponentName(context, MainActivity.class));      
       
	 	switch(type){
		 	case  1: intents[1] = new Intent(this, GameDetailActivity.class);
	 					intents[1].putExtra("gid", extra.get("id"));
	 					intents[1].putExtra("convertpage", 10);
	 					intents[1].putExtra("type", 1);
	 					// pushid is the field restored in onPostExecute just before this runs, so
	 					// it belongs to the message being shown.
	 					intents[1].putExtra("pushid", pushid);
	    			break;
		 	case  2: intents[1] = new Intent(this, NetHuoDongDetailActivity.class);
		 				intents[1].putExtra("title", "公告详情");
		 				intents[1].putExtra("url", extra.get("url"));
		 				intents[1].putExtra("gid", extra.get("id"));
		 				intents[1].putExtra("type", 1);
		 				intents[1].putExtra("pushid", pushid);
	 				break;
		 	case  3: intents[1] = new Intent(this, NetHuoDongDetailActivity.class);
		 				intents[1].putExtra("title", "攻略详情");
		 				intents[1].putExtra("url", extra.get("url"));
		 				intents[1].putExtra("gid", extra.get("id"));
		 				intents[1].putExtra("type", 1);
		 				intents[1].putExtra("pushid", pushid);
	 				break;
		 	case  4: intents[1] = new Intent(this, NetHuoDongDetailActivity.class);
		 				intents[1].putExtra("title", "开服详情");
		 				intents[1].putExtra("url", extra.get("url"));
		 				intents[1].putExtra("gid", extra.get("id"));
		 				intents[1].putExtra("type", 1);
		 				intents[1].putExtra("pushid", pushid);
	 				break;
		 	case  5: intents[1] = new Intent(this, NetGameGiftDetailActivity.class);
		 				intents[1].putExtra("giftid", extra.get("id"));
		 				intents[1].putExtra("pushid", pushid);
		 				intents[1].putExtra("type", 1);
	 				break;
		 	case  6: intents[1] = new Intent(this, NetHuoDongDetailActivity.class);
				 		intents[1].putExtra("title", "活动详情");
				 		intents[1].putExtra("url", extra.get("url"));
				 		intents[1].putExtra("gid", extra.get("id"));
				 		intents[1].putExtra("pushid", pushid);
				 		intents[1].putExtra("type", 1);
				 	break;
			// 只打开主页，没有参数传递
		 	case  7: intents[1] = new Intent(this, MainActivity.class);
	 				break;
			//专辑
		 	case  8: intents[1] = new Intent(this, VariousDetailActivity.class);
		 				intents[1].putExtra("gsid", extra.get("id"));
		 				intents[1].putExtra("typename", "合辑详情");
		 				intents[1].putExtra("pushid", pushid);
		 				intents[1].putExtra("varioustype", 7);
		 				intents[1].putExtra("type", 1);
	 				break;
		 	case  9: intents[1] = new Intent(this, ClassifyDetailActivity.class);
		 				intents[1].putExtra("gsid", extra.get("id"));
		 				intents[1].putExtra("typename", "分类详情");
		 				intents[1].putExtra("pushid", pushid);
		 				intents[1].putExtra("type", 1);
	 				break;		 	
		 	default:intents[1] = new Intent(this, MainActivity.class);
		 	
		 }
	    
	    return intents; 
	} 
	//ptype为10的推送，单独跳转到OtherGameDetailActivity
	Intent makeIntentStack(Context context,Map<String, String> extra){
	    Intent intents =new Intent();
		         intents = new Intent(this, OtherGameDetailActivity.class);
		         intents.putExtra("gid", extra.get("id"));
		         intents.putExtra("convertpage", 13);
		         intents.putExtra("type", 1);
		         intents.putExtra("pushid", pushid);
			return intents; 
	}
	String pushid,createtime;
	
  public void setNoti(UMessage msg,Context mContext,String urlStr){
		// time and id are copied into finals because another message can overwrite the fields
		// before the download finishes. onPostExecute writes them back under the same lock
		// onMessage holds, so each notification shows its own time and id.
		final String time = createtime;
		final String id = msg.extra.get("msgid");
		
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap loadingBitmap = null;
				HttpURLConnection conn = null;
				try {
					// A null or malformed pic value raises MalformedURLException, which is caught
					// and yields a null bitmap. The notification then uses its fallback icon.
					URL url = new URL(params[0]);
					conn = (HttpURLConnection) url
							.openConnection();
					// 设置超时时间
					conn.setConnectTimeout(6000);
					conn.setDoInput(true);
					// 不使用缓存
					conn.setUseCaches(false);
					conn.connect();
					// 得到服务器返回的响应码,成功返回200，负责其他
					int responseCode = conn.getResponseCode();
					// Any response other than 200 leaves loadingBitmap null.
					if (responseCode == 200) {
						// 得到输入流，获取服务器上的资源（图片，文件，文字，视频）
						InputStream is = conn.getInputStream();
						loadingBitmap = BitmapFactory.decodeStream(is);
						is.close();

					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();

				} finally {
					if (conn != null) {
						// The connection is disconnected on every path, including after an
						// exception.
						conn.disconnect();
					}
				}
				return loadingBitmap;
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				synchronized (MyPushIntentService.this) {
				createtime = time;
				pushid = id;
		       // Both branches call AddNotofication, with the downloaded bitmap or with null, so a
		       // notification is posted whether or not the image loaded.
		       if (result!=null) {
		    	   AddNotofication(msg, result);
		    	  }else {
		    		  AddNotofication(msg, null);
		    	  	}
				}
		      
			}
			
		}.execute(urlStr);
	}//获取bitmap结束
  
  
//消息推送统计结果回调

	@Override
	public void update(Observable o, BaseResponse response) {
		// Only a successful PushStatisticsResponse with errorCode 0 is logged. Null or failed
		// replies are ignored.
		if (response != null && response.errorCode == 0 && response instanceof PushStatisticsResponse)
		{
		   MLog.e("test", "pushsuccessupdate被调用了-----------------------------------");
		}
			
	}

}
