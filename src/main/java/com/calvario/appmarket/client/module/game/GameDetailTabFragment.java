/*
 * Fills a game's detail tab with its version, update time, description and a strip of screenshots,
 * then requests a grid of related games. The data lives in GameDetailActivity: initData, run from
 * onActivityCreated or later by the activity, reads the game and picture list from it, binds the
 * text views, builds one ImageView per picture and sends the request. The reply arrives in
 * update() because this fragment registers itself as the Observer. Tapping a screenshot opens
 * GamePictureActivity with all URLs and the tapped index, and tapping a grid item asks the
 * activity to reload with that game's id.
 */
package com.calvario.appmarket.client.module.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.AllRankBean;
import com.calvario.appmarket.bean.Game;
import com.calvario.appmarket.bean.Picture;
import com.calvario.appmarket.client.main.BaseFragment;
import com.calvario.appmarket.client.module.game.adapter.GameSomebodyplay_GridviewAdapter;
import com.calvario.appmarket.client.ui.CustomScrollView;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.httpclient.BaseManager;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.SomebodyplayListResponse;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GameDetailTabFragment extends BaseFragment implements View.OnClickListener, Observer {
    private CustomScrollView customScrollView;
    private TextView tv_main_more;

    /**
     * Assigned in onActivityCreated, and initData checks it for null, so initData does nothing
     * when called before then.
     */
    private GameDetailActivity mContext;

    private PullToRefreshGridView gridView;
    private GameSomebodyplay_GridviewAdapter adapter;
    private BaseManager mManager;

    private Game game;
    private TextView tv_app_version;
    private TextView tv_app_update_time;
    private TextView tv_app_desc;
    private LinearLayout layoutPictures;

    /**
     * Picture beans taken from the activity. picList below is rebuilt in step with this list and
     * holds each picture's URL, or null, at the same index, so a click index means the same
     * picture in both.
     */
    private ArrayList<Picture> piclist;

    private DownloadManager mDownloadManager;
    private ArrayList<String> picList = new ArrayList<String>();
    private LinearLayout somebodyplay_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_fragment_game_detail, null);
        layoutPictures = (LinearLayout) view.findViewById(R.id.layout_pictures);
        mManager = BaseManager.createManager(getActivity());
        mDownloadManager = DownloadManager.getInstance(getActivity().getApplication(),
            getActivity());
        gridView = (PullToRefreshGridView) view.findViewById(R.id.somebodyplay_gradview);
        somebodyplay_layout = (LinearLayout) view.findViewById(R.id.somebodyplay_layout);
        // The adapter is given the allRankBeans instance itself, so update() mutates that list in
        // place and notifies; assigning a new list to the field would leave the adapter drawing
        // the old one.
        adapter = new GameSomebodyplay_GridviewAdapter(getActivity(), allRankBeans,
            mDownloadManager);
        gridView.refreshableView.setAdapter(adapter);
        gridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The position indexes allRankBeans, the same list the adapter draws from, so the
                // id belongs to the tapped cell.
                mContext.reflushGame(allRankBeans.get(position).getId());
            }
        });
        customScrollView = (CustomScrollView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        tv_main_more = (TextView) view.findViewById(R.id.tv_main_more);
        tv_main_more.setOnClickListener(this);
        tv_app_version = (TextView) view.findViewById(R.id.tv_app_version);
        tv_app_update_time = (TextView) view.findViewById(R.id.tv_app_update_time);
        tv_app_desc = (TextView) view.findViewById(R.id.tv_app_desc);
        return view;
    }

    private void getData() {
        // When the activity reports convert page 1, the related-games section is hidden and no
        // request is sent; otherwise the reply comes back through update().
        if (mContext.getConvertPage() != 1) {
            mManager.SomebodyPlay(getActivity(), "141", "1", "3", game.getId(), this);
        } else {
            somebodyplay_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = (GameDetailActivity) getActivity();
        // The detail may have arrived before the pager attached this tab
        if (mContext.getGame() != null) {
            initData();
        }
    }

	private ArrayList<AllRankBean> allRankBeans = new ArrayList<AllRankBean>();

	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

    private MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the fragment through a WeakReference so a queued message does not keep a destroyed
     * fragment alive; if it has been collected, message 2 is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Fragment> reference;

        public MyHandler(Fragment fragment) {
            this.reference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GameDetailTabFragment mFragment = (GameDetailTabFragment) reference.get();
            if (mFragment != null) {
                switch (msg.what) {
                case 2:
                    mFragment.refreshAdapter();
                    break;
                }
            }
        }
    }

    @Override
    public void onBaseReflush() {
        // Routed through the handler so notifyDataSetChanged runs on the looper of the thread that
        // created this fragment, whatever thread calls onBaseReflush.
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Public so the activity can run it when the detail arrives after this tab is attached. Each
     * call rebinds the texts, rebuilds the picture strip and sends another request. isAdded()
     * guards initPicturesView, which calls getActivity().
     */
    public void initData() {
        if (mContext != null) {
            game = mContext.getGame();
            if (game != null) {
                initView();
            }
            piclist = mContext.getPiclist();
            if (piclist != null && isAdded()) {
                initPicturesView();
            }
            getData();
        }
    }

    private void initView() {
        tv_app_version.setText("版本：" + game.getGversion());
        tv_app_update_time.setText("更新时间：" + game.getCreatetime());
        tv_app_desc.setText(game.getIntroduction());
    }

    int defaultWidth, defaultHeight;
    int rightMargin;

    /**
     * removeAllViews() and picList.clear() keep a repeated call from stacking duplicate image views
     * and URLs.
     */
    private void initPicturesView() {
        // removeAllViews() and picList.clear() start the strip from empty.
        layoutPictures.setVisibility(View.VISIBLE);
        layoutPictures.removeAllViews();
        picList.clear();
        // Sizes for a multi-picture strip: 300dp tall, half the display wide, 2dp right margin. On
        // a 1080px-wide display each image is 540px wide, so two fit side by side.
        defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getActivity().getResources().getDisplayMetrics());
        defaultWidth = Util.getDisplayWidth(mContext) / 2;
        rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getActivity().getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            defaultWidth, defaultHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.rightMargin = rightMargin;
        // With two or more pictures every ImageView gets the same lp instance. Only a lone picture
        // with a non-null URL gets its own full-width params with 2dp margins on the right, top
        // and bottom.
        for (int i = 0; i < piclist.size(); i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (piclist.get(i) != null && piclist.get(i).getPic() != null) {
                if (piclist.size() == 1) {
                    defaultWidth = Util.getDisplayWidth(mContext);
                    lp = new LinearLayout.LayoutParams(defaultWidth, defaultHeight);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    lp.rightMargin = rightMargin;
                    lp.topMargin = rightMargin;
                    lp.bottomMargin = rightMargin;
                }
            }
            iv.setLayoutParams(lp);
            layoutPictures.addView(iv);
            try {
                // RGB_565 uses less memory per pixel than ARGB_8888. Memory caching is off and
                // disk caching is on, and Util.getPic1() is shown while loading, for an empty URI
                // and on failure. Any exception from the loader is swallowed, so the remaining
                // pictures are still added.
                DisplayImageOptions dio = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
                    .cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .showImageOnLoading(Util.getPic1()).showImageForEmptyUri(Util.getPic1())
                    .showImageOnFail(Util.getPic1()).build();
                ImageLoader.getInstance().displayImage(piclist.get(i).getPic(), iv, dio, new MySimpleImageLoadingListener(iv));
            } catch (Exception e) {
            }
            iv.setOnClickListener(new MyClickListener(i));
            // Adds null for a null bean so picList indexes stay aligned with the views' click
            // indexes.
            picList.add(piclist.get(i) != null ? piclist.get(i).getPic() : null);
        }
    }

    /**
     * Widens one screenshot once its bitmap is known.
     */
    public class MySimpleImageLoadingListener extends SimpleImageLoadingListener {
        ImageView iv;

        public MySimpleImageLoadingListener(ImageView imageView) {
            super();
            iv = imageView;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            int width = loadedImage.getWidth();
            int height = loadedImage.getHeight();
            MLog.e("width=" + width + " height=" + height);
            // A landscape image, e.g. 1280x720, takes the full display width, while portrait
            // images keep the half width. This also overwrites the shared defaultWidth field.
            if (width > height) {
                defaultWidth = Util.getDisplayWidth(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    defaultWidth, defaultHeight);
                lp.rightMargin = rightMargin;
                iv.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removes this fragment from the manager's observers; any exception is ignored so
            // destruction still completes.
            mManager.deleteObserver(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void update(Observable observable, BaseResponse response) {
        // A null reply or a nonzero errorCode is ignored, leaving the previous grid in place.
        if (response != null && response.errorCode == 0) {
            if (response instanceof SomebodyplayListResponse) {
                allRankBeans.clear();
                if (((SomebodyplayListResponse) response).getSomebodyplayList() != null) {
                    allRankBeans.addAll(((SomebodyplayListResponse) response).getSomebodyplayList());
                    // A null list leaves the grid cleared but the section visible; only an empty
                    // list hides the section.
                    if (((SomebodyplayListResponse) response).getSomebodyplayList().size() < 1) {
                        somebodyplay_layout.setVisibility(View.GONE);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_main_more:
            Intent intent = new Intent(mContext, SomebodyPlayActivity.class);
            try {
                // If game is still null, the exception is swallowed and SomebodyPlayActivity
                // starts without a gid extra.
                intent.putExtra("gid", game.getId());
            } catch (Exception e) {
            }
            startActivity(intent);
            break;
        }
    }

    public class MyClickListener implements View.OnClickListener {
        private int index = 0;

        public MyClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Passes every URL plus the tapped index so the viewer opens at that picture.
            bundle.putStringArrayList("picList", picList);
            bundle.putInt("current", index);
            Util.startActivity(mContext, GamePictureActivity.class, bundle);
        }
    }

}
