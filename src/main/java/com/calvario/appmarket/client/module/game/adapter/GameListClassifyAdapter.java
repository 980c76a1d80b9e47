/*
 * Binds game category entries to rows with an icon and a type name. Icons load through Universal
 * Image Loader with memory and disk caching. A missing URL shows the Util.getPic placeholder
 * instead of an icon.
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
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.ClassifyBean;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;

public class GameListClassifyAdapter extends BaseAdapter{

	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's reference, and getItem returns
	 * beans from that same list.
	 */
	private ArrayList<ClassifyBean> classifyBeans = new ArrayList<ClassifyBean>();
	
	public GameListClassifyAdapter(Context context, ArrayList<ClassifyBean> classifyBeans){
		this.context = context;
		this.classifyBeans = classifyBeans;
	}
	
	@Override
	public int getCount() {
		return classifyBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return classifyBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder{
		
		ImageView classify_icon_image;
		TextView classinf_name_txt;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.game_classify_list_item, null);
			holder = new ViewHolder();
			holder.classify_icon_image = (ImageView) convertView.findViewById(R.id.classify_icon_image);
			holder.classinf_name_txt = (TextView) convertView.findViewById(R.id.classinf_name_txt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A non-null, non-empty URL is loaded with the options below. Otherwise the icon view is
		// reset to the placeholder so a recycled row does not keep its previous icon.
		if (classifyBeans.get(position).getPic() != null && !classifyBeans.get(position).getPic().isEmpty() ) {
			try {
				// Decoded as RGB_565, with the same placeholder used while loading, for an empty
				// URI and on failure; any exception is swallowed and the view keeps its current
				// image.
				DisplayImageOptions dio = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnLoading(Util.getPic())
						.showImageForEmptyUri(Util.getPic())
						.showImageOnFail(Util.getPic())
						.build();
				ImageLoader.getInstance().displayImage(classifyBeans.get(position).getPic(), holder.classify_icon_image, dio, null);
			} catch (Exception e) {
			}
		} else {
			// Because the reset goes through the loader with a null URI, any earlier request for
			// this view is cancelled before the placeholder is shown.
			ImageLoader.getInstance().displayImage(null, holder.classify_icon_image,
					new DisplayImageOptions.Builder().showImageForEmptyUri(Util.getPic()).build());
		}
		
		holder.classinf_name_txt.setText( classifyBeans.get(position).getTypename());
		return convertView;
	}

}
