/*
 * Binds a list of LaShopInfo items to list rows, filling in the title, price, remaining count,
 * intro text and picture. It draws the exchange button in its layout default state or a grey
 * "exchanged" state, depending on the item's status. Clicking the button (status 0) or the row
 * opens LaShopGiftActivity for a result when isLogin is set. Otherwise a confirm dialog offers to
 * start login. The isLogin flag is shared by the adapter and every row listener, and the context
 * must be a LaShopActivity for the login path.
 */
package com.calvario.appmarket.client.module.mine.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.LaShopInfo;
import com.calvario.appmarket.client.module.dialog.DialogConfirm;
import com.calvario.appmarket.client.module.dialog.LaShopGiftActivity;
import com.calvario.appmarket.client.module.mine.LaShopActivity;
import com.calvario.appmarket.client.module.mine.LoginActivity;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.util.Util;

import java.util.List;

public class LaShopAdapter extends BaseAdapter {
	Activity context;
	List<LaShopInfo> laShops;
	Observer observer;
	/**
	 * Each listener reads this at click time, so update() and a confirmed login dialog change what
	 * the next click does, even on rows already drawn.
	 */
	boolean isLogin = false;

	public LaShopAdapter(Activity context, List<LaShopInfo> laShops, Observer observer, boolean isLogin) {
		this.context = context;
		this.laShops = laShops;
		this.observer = observer;
		this.isLogin = isLogin;
	}

	/**
	 * Replaces the login flag and calls notifyDataSetChanged so the list rebinds its rows.
	 */
	public void update(boolean isLogin) {
		this.isLogin = isLogin;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return laShops.size();
	}

	@Override
	public Object getItem(int position) {
		return laShops.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift whenever items are added or removed.
		return position;
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates only when there is no recycled row, keeping the view lookups in a ViewHolder
		// stored as the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_lashop_item, null);
			holder = new ViewHolder();
			holder.gamePicImage = (ImageView) convertView.findViewById(R.id.gamePicImage);
			holder.game_name = (TextView) convertView.findViewById(R.id.game_name);
			holder.new_service = (TextView) convertView.findViewById(R.id.new_service);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.surplus_count = (TextView) convertView.findViewById(R.id.surplus_count);

			holder.giftStateText = (TextView) convertView.findViewById(R.id.giftStateText);
			// Stores the layout's original button text, colours and background before any status
			// is applied, so a recycled row last drawn as exchanged can be restored for a status 0
			// item.
			holder.defaultStateText = holder.giftStateText.getText();
			holder.defaultStateColors = holder.giftStateText.getTextColors();
			holder.defaultStateBackground = holder.giftStateText.getBackground();
			holder.giftIntroText = (TextView) convertView.findViewById(R.id.giftIntroText);

			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LaShopInfo aShop = laShops.get(position);
		holder.game_name.setText(aShop.getTitle());
		holder.price.setText(aShop.getMoney());
		holder.surplus_count.setText(aShop.getNum());
		holder.giftIntroText.setText(aShop.getContent());
		// Without a picture, the pending load is cancelled and the image cleared, so a recycled
		// row neither keeps nor later receives the previous item's picture.
		if (aShop.getPic() != null && !aShop.getPic().isEmpty()) {
			ImageLoader.getInstance().displayImage(aShop.getPic(), holder.gamePicImage);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.gamePicImage);
			holder.gamePicImage.setImageDrawable(null);
		}
		// Status 0 gets the clickable default button; status 1 gets the grey exchanged label with
		// clicks turned off.
		if (aShop.getStatus() == 0) {
			holder.giftStateText.setText(holder.defaultStateText);
			holder.giftStateText.setTextColor(holder.defaultStateColors);
			holder.giftStateText.setBackgroundDrawable(holder.defaultStateBackground);
			holder.giftStateText.setOnClickListener(new myOnClickListener(aShop));
		} else if (aShop.getStatus() == 1) {
			holder.giftStateText.setText("已兑换");
			holder.giftStateText.setTextColor(context.getResources().getColor(R.color.gray));
			holder.giftStateText.setBackgroundResource(R.drawable.btn_report_frame);
			holder.giftStateText.setClickable(false);
		}
		// The whole row opens the gift screen whatever the status, unlike the button.
		holder.linearLayout.setOnClickListener(new myOnClickListener(aShop));

		return convertView;
	}

	class ViewHolder {
		ImageView gamePicImage;
		TextView game_name;
		TextView new_service;
		TextView price;
		TextView surplus_count;
		TextView giftStateText;
		TextView giftIntroText;
		LinearLayout linearLayout;
		CharSequence defaultStateText;
		ColorStateList defaultStateColors;
		Drawable defaultStateBackground;
	}

	/**
	 * Holds the item captured when the row was bound and passes it serialized under "laShopGift".
	 */
	class myOnClickListener implements OnClickListener {
		LaShopInfo aShop;

		public myOnClickListener(LaShopInfo shop) {
			this.aShop = shop;
		}

		@Override
		public void onClick(View v) {
			if (isLogin) {
				Intent intent = new Intent(context, LaShopGiftActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("laShopGift", aShop);
				intent.putExtras(bundle);
				// Request code 3 identifies this screen's result in the activity's
				// onActivityResult.
				context.startActivityForResult(intent, 3);
				context.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			} else {
				final DialogConfirm confirmDialog = new DialogConfirm(context, "您未登录，请登录。", "登录", "取消");
				confirmDialog.show();
				confirmDialog.setClicklistener(new DialogConfirm.ClickListenerInterface() {

					@Override
					public void doConfirm() {
						// The adapter and the LaShopActivity are both marked logged in as soon as
						// the login screen is started, not when login completes.
						Util.startActivity(context, LoginActivity.class);
						((LaShopActivity) context).setLogin(true);
						isLogin = true;
						confirmDialog.dismiss();
					}

					@Override
					public void doCancel() {
						confirmDialog.dismiss();
					}
				});
			}
		}
	}
}
