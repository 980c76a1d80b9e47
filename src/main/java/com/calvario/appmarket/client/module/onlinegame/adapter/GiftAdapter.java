/*
 * Binds a list of NetGameGift records into list rows, one netgame_gift_item layout per gift, and
 * reuses rows through a ViewHolder kept as the view's tag. Each bind loads the gift picture and
 * fills the title, validity dates, remaining count and introduction from format strings. It then
 * sets the state button from two checks: whether the gift's phid equals this device's IMEI, and
 * whether giftnum parses to a positive number. Only the claimable state attaches a click handler,
 * which opens GiftActivity with the gift and its gid.
 */
package com.calvario.appmarket.client.module.onlinegame.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.NetGameGift;
import com.calvario.appmarket.client.module.dialog.GiftActivity;
import com.calvario.appmarket.util.Util;

import java.util.List;

public class GiftAdapter extends BaseAdapter {
	
	/**
	 * This is an Activity, not a plain Context, because it also starts GiftActivity and sets that
	 * screen's slide transition.
	 */
	Activity context;
	
	List<NetGameGift> gameGifts;
	
	public GiftAdapter(Activity context, List<NetGameGift> gameGifts) {
		super();
		this.context = context;
		this.gameGifts = gameGifts;
	}

	@Override
	public int getCount() {
		return gameGifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gameGifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// child views are cached in a holder on the tag; later binds then skip findViewById.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.netgame_gift_item, null);
			
			holder.gamePicImage = (ImageView)view.findViewById(R.id.gamePicImage);
			holder.giftTitleText = (TextView)view.findViewById(R.id.giftTitleText);
			holder.giftDataText = (TextView)view.findViewById(R.id.giftDataText);
			holder.giftNumText = (TextView)view.findViewById(R.id.giftNumText);
			holder.giftStateText = (TextView)view.findViewById(R.id.giftStateText);
			holder.giftIntroText = (TextView)view.findViewById(R.id.giftIntroText);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		final NetGameGift gift = gameGifts.get(position);
		// An empty picture cancels any pending load and clears the image, so a recycled row
		// neither keeps nor later receives the previous gift's picture.
		if (gift != null && !gift.getPic().isEmpty()) {
			ImageLoader.getInstance().displayImage(gift.getPic(), holder.gamePicImage, null, null);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.gamePicImage);
			holder.gamePicImage.setImageDrawable(null);
		}
		holder.giftTitleText.setText(gift.getTitle());
		holder.giftDataText.setText(String.format(
				context.getResources().getString(R.string.game_gift_data), 
				gift.getStartdata(),
				gift.getEnddata()));
		// A giftnum of null, empty or the text "null" is shown as 0; any other text goes into the
		// format unchanged.
		holder.giftNumText.setText(String.format(
				context.getResources().getString(R.string.game_gift_num),
				gift.getGiftnum() == null || gift.getGiftnum().equals("") || gift.getGiftnum().equals("null") ? 0 : gift.getGiftnum()));
		holder.giftIntroText.setText(String.format(
				context.getResources().getString(R.string.game_gift_content),
				gift.getIntroduction()));
		
		// A gift whose phid matches this device's IMEI counts as already claimed, and this check
		// takes priority over the stock check.
		if(gift.getPhid() != null &&  gift.getPhid().equals(Util.getImei(context))){
			holder.giftStateText.setText("已领取");
			holder.giftStateText.setEnabled(false);
			holder.giftStateText.setBackgroundResource(R.drawable.btn_report_frame);
			holder.giftStateText.setTextColor(context.getResources().getColor(R.color.app_desc_gray));
		}else{
			// num stays 0 when giftnum is null or not an integer, because the exception is
			// swallowed; "abc" gives 0 and the exhausted state, while "5" gives a claim button.
			int num = 0;
	    	try {
	    		num = Integer.valueOf(gift.getGiftnum());
			} catch (Exception e) {
			}  
			 
			if(num <= 0){
				holder.giftStateText.setText("已领完");
				holder.giftStateText.setEnabled(false);
				holder.giftStateText.setBackgroundResource(R.drawable.btn_report_frame);
				holder.giftStateText.setTextColor(context.getResources().getColor(R.color.app_desc_gray));
			}else{
				//礼包未领取
				holder.giftStateText.setText("领取");
				holder.giftStateText.setEnabled(true);
				holder.giftStateText.setBackgroundResource(R.drawable.btn_grade_pre);
				holder.giftStateText.setTextColor(context.getResources().getColor(R.color.white));
				
				holder.giftStateText.setOnClickListener(new View.OnClickListener() {
		    		@Override
					public void onClick(View v) {
		    			
		    			Intent intent = new Intent(context, GiftActivity.class);
        		    	Bundle mBundle = new Bundle();
        		    	mBundle.putSerializable("gameGift", gift);
        		    	mBundle.putString("gid", gift.getGid());
        		    	intent.putExtras(mBundle);
        		    	context.startActivity(intent);
        		    	context.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
		    		}
		    	});
				
			}
		}
		

		return view;
	}
	
	class ViewHolder{
		ImageView gamePicImage;
		TextView giftTitleText;
		TextView giftDataText;
		TextView giftNumText;
		TextView giftStateText;
		TextView giftIntroText;
	}

}
