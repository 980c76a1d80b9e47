package com.calvario.appmarket.client.module.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.BaseActivity;

import java.util.ArrayList;

/**
 * Screenshots of a game, one per page, opened at the tapped picture. Started with the extras
 * "picList" (picture URLs) and "current" (index); a tap on a picture closes it.
 */
public class GamePictureActivity extends BaseActivity {

	private ViewPager pager;
	private ArrayList<String> picList;
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_picture);
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		picList = intent.getStringArrayListExtra("picList");
		current = intent.getIntExtra("current", 0);
		pager = (ViewPager) findViewById(R.id.game_picture_pager);
		pager.setAdapter(new PicturePagerAdapter());
		pager.setCurrentItem(current);
	}

	/**
	 * One ImageView per URL, made when the pager asks for the page.
	 */
	private class PicturePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(GamePictureActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			try {
				ImageLoader.getInstance().displayImage(picList.get(position), iv);
			} catch (Exception e) {
			}
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
