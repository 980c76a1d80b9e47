/*
 * Binds gift entries to rows with a title, introduction, validity dates, remaining count and a
 * claim button. A gift whose phid equals this device's value from Util.getImei is shown as claimed
 * and disabled. Any other gift gets an enabled button that opens GiftActivity with the gift and
 * the current gid, started through the given Fragment with request code 3 so the result goes to
 * that fragment. gid is read when the button is clicked, not when the row is bound, so setGid only
 * needs to be called before a click.
 */
package com.calvario.appmarket.client.module.game.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.GameGift;
import com.calvario.appmarket.client.module.dialog.GiftActivity;
import com.calvario.appmarket.util.Util;

import java.util.List;

public class GameGiftAdapter extends BaseAdapter {

	private Activity context;
	private List<GameGift> gifts;
	/**
	 * Activities are started through this Fragment so the result is delivered to the fragment's
	 * onActivityResult rather than the activity's.
	 */
	private Fragment f;
	
	
	public GameGiftAdapter(Activity context,List<GameGift> gifts, Fragment f){	
		this.context = context;
		this.gifts = gifts;
		this.f = f;
	}
	
	class ViewHolder{
		TextView giftTitleText;
		TextView giftDataText;
		TextView giftNumText;
		TextView giftIntroText;
		TextView giftStateText;
	}
	
	private String gid;
	
	public void setGid(String gid) {
		this.gid = gid;
	}
	
	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.game_gift_item, null);
			holder = new ViewHolder();
			holder.giftTitleText = (TextView) convertView.findViewById(R.id.game_name);
			holder.giftIntroText = (TextView) convertView.findViewById(R.id.giftIntroText);
			holder.giftDataText = (TextView) convertView.findViewById(R.id.price);
			holder.giftNumText = (TextView) convertView.findViewById(R.id.giftNumText);
			holder.giftStateText = (TextView) convertView.findViewById(R.id.giftStateText);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final GameGift gameGift = gifts.get(position);
		
		holder.giftTitleText.setText(gameGift.getTitle());
		holder.giftIntroText.setText(String.format(context.getResources().getString(R.string.game_gift_content), gameGift.getIntroduction()));
		holder.giftDataText.setText(String.format(context.getResources().getString(R.string.game_gift_data), gameGift.getStartdata(),gameGift.getEnddata()));
		
		// A null or empty giftnum, or the literal text "null", is shown as 0; any other value is
		// passed on as a String, so the resource's specifier must accept both a String and an
		// Integer, as %s does.
		String giftNumText2 = gameGift.getGiftnum();
		Object giftNum = giftNumText2;
		if(giftNumText2 == null || giftNumText2.equals("") || giftNumText2.equals("null")){
			giftNum = Integer.valueOf(0);
		}
		holder.giftNumText.setText(String.format(context.getResources().getString(R.string.game_gift_num), giftNum));
		String pheId = gameGift.getPhid();
		// Disabling the view stops any click listener left over from a recycled unclaimed row from
		// firing, since this branch sets no listener of its own.
		if(pheId != null && pheId.equals(Util.getImei(context))){
			holder.giftStateText.setEnabled(false);
			holder.giftStateText.setText("已领取");
			holder.giftStateText.setBackgroundResource(R.drawable.btn_sure);
			holder.giftStateText.setTextColor(context.getResources().getColor(R.color.app_desc_gray));
		}else{
			holder.giftStateText.setEnabled(true);
			holder.giftStateText.setText("领取");
			holder.giftStateText.setBackgroundResource(R.drawable.btn_sure_pre);
			holder.giftStateText.setTextColor(context.getResources().getColor(R.color.app_desc_red));
			holder.giftStateText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					Intent intent = new Intent(context,GiftActivity.class);
					Bundle bundle = new Bundle();
					
					bundle.putSerializable("gameGift", gameGift);
					bundle.putString("gid",gid);
					
					intent.putExtras(bundle);
					f.startActivityForResult(intent, 3);
					// Called right after the start so the new activity slides in from the bottom.
					context.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
					
				}
			});
		}
		
		
		return convertView;
	}
	
}
