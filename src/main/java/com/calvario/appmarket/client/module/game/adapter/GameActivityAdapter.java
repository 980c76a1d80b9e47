/*
 * Binds a list of game events to rows that show a title, an introduction and a date range. getView
 * reuses the ViewHolder kept in the row tag and fills all three text views on every bind, so a
 * recycled row does not keep an earlier event's text.
 */
package com.calvario.appmarket.client.module.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.GameActivity;

import java.util.List;

public class GameActivityAdapter extends BaseAdapter {

	Context context;
	/**
	 * The caller's list reference is stored as is, so changes the caller makes show after
	 * notifyDataSetChanged.
	 */
	List<GameActivity> activities;
	
	public GameActivityAdapter(Context context,List<GameActivity> activities){
		this.context = context;
		this.activities = activities;
	}
	
	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public Object getItem(int position) {
		
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		ViewHolder holder;
		if(null == convertView){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.game_activity_item, null);
			holder.tv_game_activity_title = (TextView) convertView.findViewById(R.id.tv_game_activity_title);
			holder.tv_game_activity_desc = (TextView) convertView.findViewById(R.id.tv_game_activity_desc);
			holder.tv_game_activity_data = (TextView)convertView.findViewById(R.id.tv_game_activity_data);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		GameActivity ga = activities.get(position);

		
		holder.tv_game_activity_title.setText(ga.getTitle());
		holder.tv_game_activity_desc.setText(ga.getIntroduction());
		// The game_activity_data resource is used as a format string, with start date and end date
		// as its two arguments in that order.
		holder.tv_game_activity_data.setText(String.format(context.getResources().getString(R.string.game_activity_data), ga.getStartdata(),ga.getEnddata()));
		return convertView;
	}
	
	class ViewHolder{
		TextView tv_game_activity_title;
		TextView tv_game_activity_desc;
		TextView tv_game_activity_data;
	}

}
