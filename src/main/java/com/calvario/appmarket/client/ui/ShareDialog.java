/*
 * Shows a full-width bottom sheet of six share targets and sends a web-page share naming the game
 * in name, with a fixed title, link and bundled icon, through ShareSDK. The constructor inflates
 * the layout and routes every target's click to onClick, which picks the platform by view id and
 * then dismisses the popup. WeChat, Moments, WeChat favorites, QQ and QZone go straight to
 * weChatShowShare, while Sina Weibo goes through weiBoShowShare, which authorizes first when
 * needed. The SDK reports results to this object's onComplete, onCancel and onError.
 */
package com.calvario.appmarket.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.calvario.appmarket.R;

import java.util.HashMap;

/**
 * 底部分享类
 */
@SuppressLint("ServiceCast")
public class ShareDialog extends PopupWindow implements View.OnClickListener, PlatformActionListener {
	private View mMenuView;
	/**
	 * Kept past the click so the SDK callbacks can still load the icon and show toasts.
	 */
	private Activity context;
	private LinearLayout friend_circle_layout, wechatfriend, wechat_fav, qq,
			QQzone_layout, xinlang_layout;
	/**
	 * Game name spliced into every title and text this class shares.
	 */
	private String name;

	public ShareDialog(Activity context, View.OnClickListener itemsOnClick,
			String name) {
		super(context);
		this.context = context;
		this.name = name;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_share, null);

		friend_circle_layout = (LinearLayout) mMenuView
				.findViewById(R.id.friend_circle_layout);
		friend_circle_layout.setOnClickListener(this);
		wechatfriend = (LinearLayout) mMenuView
				.findViewById(R.id.wechatfriend);
		wechatfriend.setOnClickListener(this);
		wechat_fav = (LinearLayout) mMenuView.findViewById(R.id.wechat_fav);
		wechat_fav.setOnClickListener(this);
		qq = (LinearLayout) mMenuView.findViewById(R.id.qq);
		qq.setOnClickListener(this);
		QQzone_layout = (LinearLayout) mMenuView
				.findViewById(R.id.QQzone_layout);
		QQzone_layout.setOnClickListener(this);
		xinlang_layout = (LinearLayout) mMenuView
				.findViewById(R.id.xinlang_layout);
		xinlang_layout.setOnClickListener(this);
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// The threshold is the top edge of the inner dialog_layout in mMenuView's
				// coordinates, so a release above the visible panel counts as outside: with a top
				// of 300 px, a release at y=120 dismisses and one at y=420 does not.
				int height = mMenuView.findViewById(R.id.dialog_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including those that don't
				// dismiss.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each id maps to a ShareSDK platform name; an unlisted id falls to default and only
		// dismisses.
		switch (v.getId()) {
		case R.id.friend_circle_layout:
			weChatShowShare(Platform.SHARE_WEBPAGE, "WechatMoments");
			break;
		case R.id.wechatfriend:
			weChatShowShare(Platform.SHARE_WEBPAGE, "Wechat");
			break;
		case R.id.wechat_fav:
			weChatShowShare(Platform.SHARE_WEBPAGE, "WechatFavorite");
			break;
		case R.id.qq:
			weChatShowShare(Platform.SHARE_WEBPAGE, "QQ");
			break;
		case R.id.QQzone_layout:
			weChatShowShare(Platform.SHARE_WEBPAGE, "QZone");
			break;
		case R.id.xinlang_layout:
			weiBoShowShare(Platform.SHARE_WEBPAGE, SinaWeibo.NAME);
			break;
		default:
			break;
		}
		// Runs for every id after the share has been started, so the popup closes whether or not
		// the share later succeeds.
		dismiss();
	}

	/**
	 * When the platform is already valid the share is sent at once; otherwise it starts
	 * authorization with SSO off, and the share is sent later from onComplete. The type argument
	 * is not read; the share type is fixed to web page.
	 */
	private void weiBoShowShare(int type, String platName) {
		ShareSDK.initSDK(context);
		Platform platform = ShareSDK.getPlatform(platName);
		if (platform.isValid()) {
			final Platform.ShareParams sp = new Platform.ShareParams();
			platform.setPlatformActionListener(this);
			sp.setTitle("我在「星橙游戏城」发现了一款'" + name
					+ "'手游，很好玩，推荐给大家。http://download.gamecenter.example/games/");// 分享标题
			sp.setTitleUrl("http://download.gamecenter.example/games/");// 标题的超链接
			sp.setText("我在「星橙游戏城」发现了一款'" + name
					+ "'手游，很好玩，推荐给大家。http://download.gamecenter.example/games/");// 分享内容
			sp.setUrl("http://download.gamecenter.example/games/");
			sp.setShareType(Platform.SHARE_WEBPAGE);// 分享网页
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ilaicon);// 加载分享图标
			sp.setImageData(bitmap);
			sp.setSiteUrl("http://download.gamecenter.example/games/");
			platform.share(sp);
		} else {
			platform.setPlatformActionListener(this);
			platform.SSOSetting(false);
			platform.authorize();
		}
	}

	/**
	 * Shares without an isValid check, leaving authorization to the SDK. Unlike the Weibo text,
	 * the body leaves out the link and relies on setUrl for it.
	 */
	private void weChatShowShare(int type, String platName) {
		ShareSDK.initSDK(context);

		final Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("我在「星橙游戏城」发现了一款'" + name
				+ "'手游，很好玩，推荐给大家。http://download.gamecenter.example/games/");// 分享标题
		sp.setTitleUrl("http://download.gamecenter.example/games/");// 标题的超链接
		sp.setText("我在「星橙游戏城」发现了一款'" + name + "'手游，很好玩，推荐给大家。");// 分享内容
		sp.setUrl("http://download.gamecenter.example/games/");
		sp.setShareType(type);// 微信分享网页，默认为4
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ilaicon);
		sp.setImageData(bitmap);
		sp.setSiteUrl("http://download.gamecenter.example/games/");
		// 使用监听器指定平台更为明确，详细的回调信息由监听器接收。
		Platform platform = ShareSDK.getPlatform(platName);
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}

	@Override
	public void onCancel(Platform arg0, int action) {
		Log.e("test", action + "分享取消 " + arg0.getName());
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> arg2) {
		Log.e("test", action + "成功 " + platform.getName());

		// The two checks are independent. This one fires for any Weibo callback with a non-null
		// stored token, whatever the action, and rebuilds and sends the same share, which is how
		// the authorize path in weiBoShowShare ends in a share.
		if (platform.getName().equals(SinaWeibo.NAME)
				&& platform.getDb().getToken() != null) {
			Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
			final Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle("我在「星橙游戏城」发现了一款'" + name
					+ "'手游，很好玩，推荐给大家。http://download.gamecenter.example/games/");// 分享标题
			sp.setTitleUrl("http://download.gamecenter.example/games/");// 标题的超链接
			sp.setText("我在「星橙游戏城」发现了一款'" + name
					+ "'手游，很好玩，推荐给大家。http://download.gamecenter.example/games/");// 分享内容
			sp.setUrl("http://download.gamecenter.example/games/");
			sp.setShareType(Platform.SHARE_WEBPAGE);// 分享网页
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ilaicon);
			sp.setImageData(bitmap);
			sp.setSiteUrl("http://download.gamecenter.example/games/");
			plat.share(sp);
			Toast toast = Toast
					.makeText(context, "分享到新浪微博成功", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			Log.e("test", "执行授权操作后进行的分享成功操作");
		}
		// A completed Weibo share action also shows the toast, so a callback meeting both
		// conditions shows it twice.
		if (platform.getName().equals(SinaWeibo.NAME)
				&& action == Platform.ACTION_SHARE) {
			Toast toast = Toast
					.makeText(context, "分享到新浪微博成功", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
	}

	@Override
	public void onError(Platform arg0, int action, Throwable arg2) {
		Log.e("test", "分享错误回调" + arg0.getName() + arg0.getId() + action
				+ "message" + arg2.getMessage());
	}

}
