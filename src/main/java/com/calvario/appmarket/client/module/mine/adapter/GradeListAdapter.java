/*
 * Shows a history of Coin records as rows of date, task info and an amount. When isMyLevel is
 * true, the amount is experience gained. Otherwise it is currency, shown as gained when
 * getMoneyinfo() is 1 and as spent for any other value.
 */
package com.calvario.appmarket.client.module.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.Coin;

import java.util.List;

public class GradeListAdapter extends BaseAdapter {
	private Activity mContext;
	private LayoutInflater layoutInflater;
	private boolean isMyLevel;
	private List<Coin> list;

	public GradeListAdapter(Activity mContext, List<Coin> list, boolean isMyLevel) {
		this.mContext = mContext;
		this.isMyLevel =isMyLevel;
		this.layoutInflater = mContext.getLayoutInflater();
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder viewHolder = null;

		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.list_user_grade_item, null);
			viewHolder = new holder();
			viewHolder.add_experience = (TextView) convertView.findViewById(R.id.add_experience);
			viewHolder.data_text = (TextView) convertView.findViewById(R.id.data_text);
			viewHolder.perform_task = (TextView) convertView.findViewById(R.id.perform_task);
			viewHolder.get_experience = (TextView) convertView.findViewById(R.id.get_experience);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (holder) convertView.getTag();
		}
		
		Coin coin = list.get(position);
		// Only month and day are shown; parseDate drops the part before the first hyphen.
		viewHolder.data_text.setText(parseDate(coin.getFinishdate()));
		viewHolder.perform_task.setText(coin.getInfo());
		if(isMyLevel){
			viewHolder.add_experience.setText("+"+coin.getTaskexp());
			viewHolder.get_experience.setText("获得"+coin.getTaskexp()+"经验");
		}else{
			// getMoneyinfo() of 1 marks income with a plus sign; every other value is shown as
			// spending with a minus sign.
			if(coin.getMoneyinfo()==1){
				viewHolder.add_experience.setText("+"+coin.getTaskmoney());
				viewHolder.get_experience.setText("获得"+coin.getTaskmoney()+"辣币");
			}else{
				viewHolder.add_experience.setText("-"+coin.getTaskmoney());
				viewHolder.get_experience.setText("消费"+coin.getTaskmoney()+"辣币");
			}
		}

		return convertView;
	}

	class holder {
		View line_top;
		TextView add_experience;
		TextView get_experience;
		TextView data_text;
		TextView perform_task;
	}
	/**
	 * Splits on the first two hyphens: input "a-b-c" gives "b月c日". A null input, or one whose
	 * first hyphen is at index 0 or missing, gives an empty string. The text after the first
	 * hyphen must contain another hyphen, or substring throws StringIndexOutOfBoundsException.
	 */
	public String parseDate(String birthday){ 
		String info = "";
		if(birthday!=null && birthday.indexOf("-")>0){
			String year=birthday.substring(0, birthday.indexOf("-"));
			
			String month0=birthday.substring(birthday.indexOf("-")+1);
			String month=month0.substring(0,month0.indexOf("-"));
			
			String day=month0.substring(month0.indexOf("-")+1);
			info = month+"月"+day+"日";
		}
		return info;
		
	}
}
