/*
 * Binds a list of HuodongBean entries to rows, each showing an image, a title, an introduction and
 * a date range, using a holder kept on the row's tag for recycled rows. Each field is either
 * filled from the bean or explicitly cleared, so a reused row never keeps the previous entry's
 * content. The row count is the full list size, with no cap.
 */
package com.calvario.appmarket.client.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.HuodongBean;

import java.util.ArrayList;
import java.util.List;

public class HuoDongAdapter extends BaseAdapter {
	/**
	 * The initial empty list is replaced by the constructor argument, so the adapter reads the
	 * caller's list directly.
	 */
	private List<HuodongBean> myGifts = new ArrayList<HuodongBean>();
	private Context mContext;

	public HuoDongAdapter(Context context, List<HuodongBean> gifts) {
		this.mContext = context;
		this.myGifts = gifts;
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
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_item_huodong, null);

			holder = new ViewHolder();
			holder.appimage = (ImageView) convertView
					.findViewById(R.id.appimage);
			holder.appName = (TextView) convertView.findViewById(R.id.appName);
			holder.exchangeData = (TextView) convertView
					.findViewById(R.id.exchangeData);

			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HuodongBean huodong = myGifts.get(position);
		// The image is loaded only when the bean and its picture URL are present and non-empty.
		if (huodong != null && huodong.getPic() != null
				&& !huodong.getPic().isEmpty()) {
			ImageLoader.getInstance().displayImage(huodong.getPic(),
					holder.appimage, null, null);
		} else {
			// Cancels any load still pending for this view before clearing it, so a late result
			// for the row's previous entry cannot fill it.
			ImageLoader.getInstance().cancelDisplayTask(holder.appimage);
			holder.appimage.setImageDrawable(null);
		}
		// Each text is set only when its value is non-null. Otherwise the view is cleared.
		if (huodong.getTitle() != null) {
			holder.appName.setText(huodong.getTitle());
		} else {
			holder.appName.setText("");
		}
		if (huodong.getIntroduction() != null) {
			holder.content.setText(huodong.getIntroduction());
		} else {
			holder.content.setText("");
		}
		// The range is shown only when both dates exist; the resource format receives the start
		// date first and the end date second.
		if(huodong.getEnddata()!=null&&huodong.getStartdata()!=null){
			holder.exchangeData.setText(String.format(mContext.getResources().getString(R.string.huodong_exchange_date),
					huodong.getStartdata(),
					huodong.getEnddata()));
		} else {
			holder.exchangeData.setText("");
		}
		
		return convertView;
	}

	/**
	 * Holds the four views of one inflated row, attached as the row's tag.
	 */
	class ViewHolder {
		ImageView appimage;
		TextView exchangeData;
		TextView appName;

		TextView content;

	}

}
