/*
 * Binds topic entries to rows with a banner image, a title taken from the type name, and an
 * introduction. Images load through Universal Image Loader with downsampling and the Util.getPic2
 * placeholder. A missing URL cancels any pending load and clears the image, and null texts clear
 * their views, so a recycled row does not keep a previous entry's content.
 */
package com.calvario.appmarket.client.module.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.VariousBean;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;

public class GameListVariousAdapter extends BaseAdapter{

	/**
	 * The constructor replaces this empty list with the caller's reference.
	 */
	private ArrayList<VariousBean> variousBeans = new ArrayList<VariousBean>();	
	private Context context;
	
	
	public GameListVariousAdapter(Context context, ArrayList<VariousBean> variousBeans){
		this.context = context;
		this.variousBeans = variousBeans;
	}
	
	
	@Override
	public int getCount() {
		return variousBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// No bean is returned here, so code that needs the clicked entry must index its own list
		// by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder{
		ImageView various_image;
		TextView tv_title;
		TextView tv_intr;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.game_various_list_item, null);
			holder = new ViewHolder();
			holder.various_image = (ImageView) convertView.findViewById(R.id.various_image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_intr = (TextView) convertView.findViewById(R.id.tv_intr);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(variousBeans.size() >= position){
			
			
			if (variousBeans.get(position).getPic() != null && !variousBeans.get(position).getPic().isEmpty() ) {
				// IN_SAMPLE_INT lets the loader decode at a power-of-two reduced size to fit the
				// view, and RGB_565 halves memory per pixel compared with ARGB_8888; the getPic2
				// placeholder covers loading, an empty URI and failure.
				DisplayImageOptions dio = new DisplayImageOptions.Builder()
						.bitmapConfig(Bitmap.Config.RGB_565)
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.showImageOnLoading(Util.getPic2())
						.showImageForEmptyUri(Util.getPic2())
						.showImageOnFail(Util.getPic2())
						.build();
				ImageLoader.getInstance().displayImage(variousBeans.get(position).getPic(), holder.various_image, dio, null);
			} else {
				// Cancelling first keeps a request from an earlier binding of this recycled view
				// from placing its image after the clear.
				ImageLoader.getInstance().cancelDisplayTask(holder.various_image);
				holder.various_image.setImageDrawable(null);
			}
			// A null title or introduction clears the view's text.
			if (variousBeans.get(position).getTypename() != null ){
				holder.tv_title.setText(variousBeans.get(position).getTypename());
			} else {
				holder.tv_title.setText("");
			}
			if (variousBeans.get(position).getIntroduction() != null){
				holder.tv_intr.setText(variousBeans.get(position).getIntroduction());
			} else {
				holder.tv_intr.setText("");
			}
			
		}
		
		
		
		return convertView;
	}
	
}
