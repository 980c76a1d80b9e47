/*
 * Lists the messages stored by MyMessageDBHelper and opens the screen each one points to, with an
 * edit mode for deleting several at once. onCreate registers the instance in the static
 * updateNewsList slot and calls getData, which loads the messages and sets up the title bar. The
 * list, select-all box and delete button are wired in initView. Tapping a row marks it opened in
 * the database, reloads the list and routes by the message's numeric type. Messages are loaded in
 * getData and after deletes, not on resume.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.Message;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.main.UpdateNewsList;
import com.calvario.appmarket.client.module.game.ClassifyDetailActivity;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.game.VariousDetailActivity;
import com.calvario.appmarket.client.module.mine.adapter.MineNewsAdapter;
import com.calvario.appmarket.client.module.onlinegame.NetGameGiftDetailActivity;
import com.calvario.appmarket.client.module.onlinegame.NetHuoDongDetailActivity;
import com.calvario.appmarket.db.MyMessageDBHelper;
import com.yi.lib.utils.GToast;

import java.util.ArrayList;
import java.util.List;

public class MyNewsActivity extends TitleBarActivity implements
        View.OnClickListener,UpdateNewsList {
	/**
	 * Whether rows are in selection-for-delete mode; toggled by the right menu and reset after a
	 * successful delete.
	 */
	private boolean isEdit = false;
	private ListView minenews_listview;
	private MineNewsAdapter mineNewsAdapter;
	private CheckBox toggleCb;
	private TextView deleteText;
	private MyMessageDBHelper myMessageDBHelper;
	private RelativeLayout bottom_layout;
	/**
	 * Set by a tap on toggleCb so the following checked-state change is copied to all rows;
	 * updateList clears it before setting the box in code.
	 */
	boolean flag = false;
	boolean isallselect = true;

	/**
	 * Refilled in place and never reassigned, so the list given to MineNewsAdapter in initView is
	 * the one updated here; row clicks index into it.
	 */
	private List<Message> messages = new ArrayList<Message>();
	/**
	 * Holds the last created instance until its onDestroy clears it.
	 */
	public static UpdateNewsList updateNewsList;
	
	public static void setNewsList(UpdateNewsList ups){
		updateNewsList = ups;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_news);
		setNewsList(this);
		// getData calls mineNewsAdapter, which only initView assigns, so initView must already
		// have run by this point.
		getData();
	}

	@Override
	protected void initView() {
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		deleteText = (TextView) findViewById(R.id.deleteText);
		// Starts the delete button at a count of 0 through the mine_delete format string.
		deleteText.setText(String.format(mContext.getResources().getString(R.string.mine_delete), 0));
		deleteText.setOnClickListener(this);
		toggleCb = (CheckBox) findViewById(R.id.toggleCb);
		// A tap sets flag and pushes the box's new state to every row.
		toggleCb.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				flag = true;
				mineNewsAdapter
						.notifyCheckStatusChanged(toggleCb.isChecked());
			}
		});
		// Fires on any checked-state change, from a tap or from updateList; rows change only when
		// flag is set, and unchecking resets the delete count to 0.
		toggleCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					toggleCb.setText(getString(R.string.mine_all_cancel));
				} else {
					toggleCb.setText(getString(R.string.mine_all_select));
					deleteText.setText(String.format(mContext.getResources().getString(R.string.mine_delete), 0));
				}
				if (flag) {
					mineNewsAdapter.notifyCheckStatusChanged(isChecked);
					flag = false;
				}
			}
		});

		minenews_listview = (ListView) findViewById(R.id.minenews_listview);
		mineNewsAdapter = new MineNewsAdapter(mContext, messages, deleteText);
		minenews_listview.setAdapter(mineNewsAdapter);
		minenews_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the message opened in the database, then reloads and redraws so the row's
				// state updates before navigation.
				myMessageDBHelper.TipisOpen(messages.get(position).getMesid());
				messages.clear();
				messages.addAll(myMessageDBHelper.getAllMessage());
				mineNewsAdapter.notifyDataSetChanged();

				int mestype = 0;
				// A type that is null or not a number is caught and leaves mestype at 0, which
				// falls to the default toast; a type of "5", for example, opens the gift page with
				// the message gid as giftid.
				try {
					mestype = Integer.valueOf(messages.get(position).getType());
				} catch (Exception e) {
					e.printStackTrace();
				}

				Intent intent = new Intent();
				// Read from the reloaded list, so this relies on the reload keeping the same order
				// at this position.
				Message mes = messages.get(position);

				// Each launched intent carries type 1 and the message id as pushid. Types 2, 3, 4
				// and 6 share NetHuoDongDetailActivity and differ only in the title (announcement,
				// guide, server opening, event), 8 and 9 pass the gid as gsid, and 7 or any
				// unknown type shows a no-content toast.
				switch (mestype) {
				case 1:
					intent = new Intent(MyNewsActivity.this,
							GameDetailActivity.class);
					intent.putExtra("gid", mes.getGid());
					intent.putExtra("convertpage", 10);
					intent.putExtra("type", 1);
					intent.putExtra("pushid", mes.getMesid());
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(MyNewsActivity.this,
							NetHuoDongDetailActivity.class);
					intent.putExtra("title", "公告详情");
					intent.putExtra("url", mes.getUrl());
					intent.putExtra("gid", mes.getGid());
					intent.putExtra("type", 1);
					intent.putExtra("pushid", mes.getMesid());
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(MyNewsActivity.this,
							NetHuoDongDetailActivity.class);
					intent.putExtra("title", "攻略详情");
					intent.putExtra("url", mes.getUrl());
					intent.putExtra("gid", mes.getGid());
					intent.putExtra("type", 1);
					intent.putExtra("pushid", mes.getMesid());
					startActivity(intent);
					break;
				case 4:
					intent = new Intent(MyNewsActivity.this,
							NetHuoDongDetailActivity.class);
					intent.putExtra("title", "开服详情");
					intent.putExtra("url", mes.getUrl());
					intent.putExtra("gid", mes.getGid());
					intent.putExtra("type", 1);
					intent.putExtra("pushid", mes.getMesid());
					startActivity(intent);
					break;
				case 5:
					intent = new Intent(MyNewsActivity.this,
							NetGameGiftDetailActivity.class);
					intent.putExtra("giftid", mes.getGid());
					intent.putExtra("type", 1);
					intent.putExtra("pushid", mes.getMesid());
					startActivity(intent);
					break;
				case 6:
					intent = new Intent(MyNewsActivity.this,
							NetHuoDongDetailActivity.class);
					intent.putExtra("title", "活动详情");
					intent.putExtra("url", mes.getUrl());
					intent.putExtra("gid", mes.getGid());
					intent.putExtra("type", 1);
					intent.putExtra("pushid", mes.getMesid());
					startActivity(intent);
					break;
				case 7:
					Toast.makeText(MyNewsActivity.this, "该消息没有内容",
							Toast.LENGTH_SHORT).show();
					break;
				case 8:
					intent = new Intent(MyNewsActivity.this,
							VariousDetailActivity.class);
					intent.putExtra("typename", "合辑详情");
					intent.putExtra("gsid", mes.getGid());
					intent.putExtra("type", 1);
					intent.putExtra("pushid", mes.getMesid());
					startActivity(intent);
					break;
				case 9:
					intent = new Intent(MyNewsActivity.this,
							ClassifyDetailActivity.class);
					intent.putExtra("typename", "分类详情");
					intent.putExtra("gsid", mes.getGid());
					intent.putExtra("type", 1);
					intent.putExtra("pushid", mes.getMesid());
					startActivity(intent);
					break;
				
				default:
					Toast.makeText(MyNewsActivity.this, "该消息没有内容",
							Toast.LENGTH_SHORT).show();
					break;
				}

			}
		});
	}

	@SuppressLint("NewApi")
	private void getData() {
		tvTitle.setText(getString(R.string.mine_news));
		tvRightMenu.setText(null);
		tvRightMenu.setBackground(getResources().getDrawable(R.drawable.delete_selector));
		tvRightMenu.setOnClickListener(this);
		myMessageDBHelper = MyMessageDBHelper.getInstance(mContext);
		messages.clear();
		messages.addAll(myMessageDBHelper.getAllMessage());
		if (messages.size() > 0) {
			layoutRightMenu.setVisibility(View.VISIBLE);
		}
		mineNewsAdapter.notifyCheckStatusChanged(isEdit);
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu:
			this.finish();
			break;
		case R.id.tv_right_menu:
			// Toggling swaps the right menu between the delete icon and a cancel label, tells the
			// adapter the new mode and shows or hides the bottom bar.
			if (isEdit) {
				tvRightMenu.setText(null);
				tvRightMenu.setBackground(getResources().getDrawable(R.drawable.delete));
				isEdit = false;
				mineNewsAdapter.notifyDataSetChanged(isEdit);
				bottom_layout.setVisibility(View.GONE);
			} else {
				tvRightMenu.setText(getString(R.string.search_cancel_txt));
				tvRightMenu.setBackground(null);
				isEdit = true;
				mineNewsAdapter.notifyDataSetChanged(isEdit);
				bottom_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.deleteText:
			// Deletes each checked message by id, reloads, and leaves edit mode; with nothing
			// checked only a toast asks the user to choose first.
			List<Message> msgm = mineNewsAdapter.getChechedMessage();
			if (null != msgm && !msgm.isEmpty()) {
				for (Message mes : msgm) {
					myMessageDBHelper.deleteMessage(mes.getMesid());
				}
				messages.clear();
				messages.addAll(myMessageDBHelper.getAllMessage());
				tvRightMenu.setText(null);
				tvRightMenu.setBackground(getResources().getDrawable(R.drawable.delete));
				isEdit = false;
				mineNewsAdapter.notifyDataSetChanged(isEdit);
				bottom_layout.setVisibility(View.GONE);

				// An emptied list hides the right menu, so edit mode cannot be entered again while
				// no messages remain.
				if (messages.size() > 0) {
					layoutRightMenu.setVisibility(View.VISIBLE);
				}else{
					layoutRightMenu.setVisibility(View.INVISIBLE);
				}
			} else {
				GToast.show(mContext, "请先选择要删除的消息");
			}

			break;
			default:
				break;
		}
	}

	@Override
	public void updateList() {
		// One unchecked message makes isallselect false, while an empty list keeps it true and
		// checks the box. flag is cleared first so setChecked below does not push the state to all
		// rows.
		List<Message> msgm = mineNewsAdapter.getnowMessage();
		isallselect = true;
		flag = false;
		for (int i = 0; i < msgm.size(); i++) {
			if (msgm.get(i).isChecked() == false) {
				isallselect = false;
			}
		}
		toggleCb.setChecked(isallselect);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the calls in onPause.
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Clears the static slot only if it still points here, so a newer instance's registration
		// is kept.
		if (updateNewsList == this) {
			updateNewsList = null;
		}
		super.onDestroy();
	}
}
