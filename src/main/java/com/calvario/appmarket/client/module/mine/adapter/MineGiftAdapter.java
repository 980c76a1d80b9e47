/*
 * Fills a list of the user's gift packs, one reused row per gift, showing its icon, title,
 * redemption dates and an expiry badge that is gray when expired and red with the days left
 * otherwise.
 */
package com.calvario.appmarket.client.module.mine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.MyGift;

import java.util.ArrayList;
import java.util.List;

/**
 * @方法描述： 我的礼包中显示列表
 */
public class MineGiftAdapter extends BaseAdapter {
	private List<MyGift> myGifts = new ArrayList<MyGift>();
	private Context mContext;

	public MineGiftAdapter(Context context, List<MyGift> myGifts) {
		this.mContext = context;
		// Replaces the default empty list with the caller's list, so a null argument would make
		// getCount throw.
		this.myGifts = myGifts;
	}

	@Override
	public int getCount() {
		return myGifts.size();
	}

	@Override
	public Object getItem(int position) {
		return myGifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_item_gift, null);
			holder = new ViewHolder();
			holder.appimage = (ImageView) convertView
					.findViewById(R.id.appimage);
			holder.appName = (TextView) convertView.findViewById(R.id.appName);
			holder.exchangeData = (TextView) convertView
					.findViewById(R.id.exchangeData);
			holder.tv_timeout = (TextView) convertView
					.findViewById(R.id.tv_timeout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyGift gift = myGifts.get(position);
		// Without a URL, any pending load is cancelled and the image is cleared, so a recycled row
		// does not show the previous gift's icon.
		if (null != gift && null != gift.getPic() && !gift.getPic().isEmpty()) {
			ImageLoader.getInstance().displayImage(gift.getPic(),
					holder.appimage, null, null);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.appimage);
			holder.appimage.setImageDrawable(null);
		}
		holder.appName.setText(gift.getTitle());
		String enday = gift.getEnddays();
		// Only the exact string "0" counts as expired; any other value, e.g. "3", shows "3天后结束" on
		// the red badge.
		if ("0".equals(enday)) {
			holder.tv_timeout.setText("礼包已过期");
			holder.tv_timeout.setTextColor(Color.BLACK);
			holder.tv_timeout.setBackgroundResource(R.drawable.timeout_gray);
		} else {
			holder.tv_timeout.setTextColor(Color.WHITE);
			holder.tv_timeout.setText(gift.getEnddays() + "天后结束");
			holder.tv_timeout.setBackgroundResource(R.drawable.timeout_red);
		}
		// The mine_exchange_date format string receives two arguments, the start date and then the
		// end date.
		holder.exchangeData.setText(String.format(mContext.getResources()
				.getString(com.calvario.appmarket.R.string.mine_exchange_date), gift
				.getStartdata(), gift.getEnddata()));
		return convertView;
	}

	class ViewHolder {
		ImageView appimage;
		TextView appName;
		TextView exchangeData;
		TextView tv_timeout;
	}
}
