/*
 * Shows a ranking list in which the first three positions get medal backgrounds with no text and
 * later positions a plain badge with their 1-based rank. Each row shows either coins or
 * experience, chosen by a flag fixed at construction, along with nickname and level.
 */
package com.calvario.appmarket.client.module.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.RangeInfo;

import java.util.ArrayList;

public class RangeAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The initial empty list is replaced by the constructor argument.
	 */
	private ArrayList<RangeInfo> allRankBeans = new ArrayList<RangeInfo>();
	private boolean isCoin;

	public RangeAdapter(Context mContext, ArrayList<RangeInfo> allRankBeans, boolean isCoin) {
		this.mContext = mContext;
		this.allRankBeans = allRankBeans;
		this.isCoin = isCoin;
	}

	@Override
	public int getCount() {
		return allRankBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return allRankBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.range_list_item, null);
			holder = new ViewHolder();
			holder.label_layout = (TextView) convertView.findViewById(R.id.label_layout);
			holder.tv_range = (TextView) convertView.findViewById(R.id.tv_range);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_user_level = (TextView) convertView.findViewById(R.id.tv_user_level);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A row is filled only when the list holds at least one entry.
		if(allRankBeans.size()>=position&&allRankBeans.size()>=1){
			RangeInfo rangeinfo = allRankBeans.get(position);
			// The first three positions show only medal art, so the text is cleared in case a
			// recycled badge still holds a number.
			if(position == 0){
				holder.label_layout.setBackgroundResource(R.drawable.rank1);
				holder.label_layout.setText(null);
			}else if(position == 1){
				holder.label_layout.setBackgroundResource(R.drawable.rank2);
				holder.label_layout.setText(null);
			}else if(position == 2){
				holder.label_layout.setBackgroundResource(R.drawable.rank3);
				holder.label_layout.setText(null);
			}else{
				holder.label_layout.setBackgroundResource(R.drawable.rank4);
				// The addition runs before string concatenation, so position 3 shows "4".
				holder.label_layout.setText(position+1+"");
			}
			
			// The flag from the constructor chooses money or experience for every row.
			if(isCoin){
				holder.tv_range.setText("辣币:"+rangeinfo.getMoney());
			}else{
				holder.tv_range.setText("经验:"+rangeinfo.getExp());
			}
			holder.tv_user_name.setText(rangeinfo.getNickname());
			holder.tv_user_level.setText("等级:"+rangeinfo.getGrade());
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView label_layout;
		TextView tv_range;
		TextView tv_user_name;
		TextView tv_user_level;
	}

}
