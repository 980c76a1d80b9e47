/*
 * Shows the user's collected games from MyCollectedDBHelper in a list, with an edit mode for
 * deleting several at once. onCreate registers the instance in the static updateMarkList slot and
 * sets up the title bar. initView wires the list, the select-all box and the delete button, and
 * onResume reloads games from the database each time the screen returns. updateList re-syncs the
 * select-all box from the items' checked flags, while the download and package callbacks only post
 * message 1 to mHandler to redraw the list. Deleting checked rows writes to the database, reloads
 * the list and leaves edit mode.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.calvario.appmarket.bean.CollectedGame;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.main.UpdateMarkList;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.mine.adapter.MineMarkAdapter2;
import com.calvario.appmarket.db.MyCollectedDBHelper;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.GToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹
 *
 */

public class MyMarkActivity extends TitleBarActivity implements View.OnClickListener, UpdateMarkList, IDownCallback {
    /**
     * True while the list is in selection-for-delete mode; onResume, the right-menu toggle and a
     * successful delete all pass it to the adapter.
     */
    private boolean isEdit = false;
    private ListView minemark_listview;
    private RelativeLayout no_collect_layout, bottomLayout;
    private TextView go_main;
    private MyCollectedDBHelper myCollectedDBHelper;
    private MineMarkAdapter2 markAdapter;
    private CheckBox toggleCb;
    private TextView deleteText;
    /**
     * Set by a direct tap on toggleCb so the next checked-state change is pushed to every adapter
     * item; updateList clears it before setting the box in code, so syncing from the items does
     * not flip them all.
     */
    boolean flag = false;
    /**
     * Result of the last updateList scan; it starts true and stays true for an empty list.
     */
    boolean isallselect = true;
    /**
     * Refilled in place with clear and addAll and never reassigned, so the reference handed to the
     * adapter in initView stays the one the activity updates; item clicks index into it by
     * position.
     */
    private List<CollectedGame> games = new ArrayList<CollectedGame>();

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity; message 1 is the only one handled and just redraws the adapter.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    markAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This holds the most recently created instance until it is destroyed, because onCreate
     * registers this here and onDestroy clears it.
     */
    public static UpdateMarkList updateMarkList;

    /**
     * Passing null here is how onDestroy empties the slot.
     */
    public static void setMarkList(UpdateMarkList ups) {
        updateMarkList = ups;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_mark);
        setMarkList(this);
        // initData also obtains myCollectedDBHelper, which onResume needs to load games.
        initData();
    }

    @Override
    @SuppressLint("NewApi")
    protected void initView() {
        go_main = (TextView) findViewById(R.id.go_main);
        // Gives the go-to-main text an underlined, blue link style.
        go_main.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        go_main.getPaint().setAntiAlias(true);// 抗锯齿
        go_main.setTextColor(Color.BLUE);
        go_main.setOnClickListener(this);
        no_collect_layout = (RelativeLayout) findViewById(R.id.no_collect_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        deleteText = (TextView) findViewById(R.id.deleteText);
        deleteText.setOnClickListener(this);
        toggleCb = (CheckBox) findViewById(R.id.toggleCb);
        // A tap sets flag and pushes the box's new state to every row through the adapter.
        toggleCb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flag = true;
                markAdapter.notifyCheckStatusChanged(toggleCb.isChecked());
            }
        });
        // Runs on any change of the checked state, from a tap or from updateList; only the label
        // and delete counter change unless flag is set. Unchecking resets the delete text to a
        // count of 0 through the mine_delete format string.
        toggleCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toggleCb.setText(getString(R.string.mine_all_cancel));
                } else {
                    toggleCb.setText(getString(R.string.mine_all_select));
                    deleteText.setText(String.format(mContext.getResources().getString(R.string.mine_delete), 0));
                }
                if (flag) {
                    markAdapter.notifyCheckStatusChanged(isChecked);
                    flag = false;
                }
            }
        });
        minemark_listview = (ListView) findViewById(R.id.minemark_listview);
        // mDownloadManager is an inherited field; the same instance is also handed to the adapter.
        mDownloadManager = DownloadManager.getInstance(getApplication(), this);
        markAdapter = new MineMarkAdapter2(this, games, deleteText, mDownloadManager, this);
        minemark_listview.setAdapter(markAdapter);
        // Rows with a null id cannot open a detail page, so a toast asks the user to delete the
        // record instead; otherwise the game id goes to GameDetailActivity with convertpage 3.
        minemark_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (games.get(position).getId() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("gid", games.get(position).getId());
                    bundle.putInt("convertpage", 3);
                    Util.startActivity(mContext, GameDetailActivity.class, bundle);
                } else {
                    Toast.makeText(mContext, "该收藏记录失效，请删除之", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the database on every resume so rows added or removed elsewhere appear,
        // then reapplies the current edit mode and the empty or non-empty layout.
        games.clear();
        games.addAll(myCollectedDBHelper.getAll());
        markAdapter.notifyDataSetChanged(isEdit);
        setchangeView();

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
        // Clears the static slot only if it still points here, so a newer instance that already
        // registered itself is not unhooked.
        if (updateMarkList == this) {
            setMarkList(null);
        }
        super.onDestroy();
    }

    /**
     * Switches between the list and the empty layout by games.size(). With items, the right menu
     * shows the delete icon outside edit mode and a cancel label inside it; with none, the right
     * menu is GONE, so edit mode cannot be entered on an empty list.
     */
    @SuppressLint("NewApi")
    private void setchangeView() {
        if (games.size() > 0) {
            minemark_listview.setVisibility(View.VISIBLE);
            no_collect_layout.setVisibility(View.INVISIBLE);
            layoutRightMenu.setVisibility(View.VISIBLE);
            if (!isEdit) {
                tvRightMenu.setText(null);
                tvRightMenu.setBackground(getResources().getDrawable(R.drawable.delete_selector));
            }else{
                tvRightMenu.setText(getString(R.string.search_cancel_txt));
                tvRightMenu.setBackground(null);
            }
        } else {
            minemark_listview.setVisibility(View.INVISIBLE);
            no_collect_layout.setVisibility(View.VISIBLE);
            layoutRightMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title and right-menu label and gets the database helper; loading the rows is left
     * to onResume.
     */
    private void initData() {
        tvTitle.setText(getString(R.string.mine_mark));
        layoutRightMenu.setVisibility(View.VISIBLE);
        tvRightMenu.setText(getString(R.string.mine_edit));
        tvRightMenu.setBackgroundDrawable(null);
        tvRightMenu.setOnClickListener(this);
        myCollectedDBHelper = MyCollectedDBHelper.getInstance(mContext);
    }

    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left_menu:
                this.finish();
                break;
            case R.id.tv_right_menu:
                // Leaving edit mode: the label set first is replaced by a text-less delete icon,
                // the adapter is told edit mode is off and the bottom bar is hidden.
                if (isEdit) {
                    tvRightMenu.setText(getString(R.string.mine_edit));
                    isEdit = false;
                    markAdapter.notifyDataSetChanged(isEdit);
                    bottomLayout.setVisibility(View.GONE);
                    tvRightMenu.setText(null);
                    tvRightMenu.setBackground(getResources().getDrawable(R.drawable.delete));
                } else {
                    // Entering edit mode shows the bottom bar with select-all and delete and turns
                    // the right menu into a cancel label.
                    isEdit = true;
                    markAdapter.notifyDataSetChanged(isEdit);
                    bottomLayout.setVisibility(View.VISIBLE);
                    tvRightMenu.setText(getString(R.string.search_cancel_txt));
                    tvRightMenu.setBackground(null);
                }
                break;
            case R.id.go_main:
                ((MainActivity) MainActivity.mContext).setCurrentTab(0);
                this.finish();
                break;
            case R.id.deleteText:
                // Deletes each checked game by id, reloads games from the database and leaves edit
                // mode; with nothing checked only a toast asks the user to choose first.
                // setchangeView runs in both cases so an emptied list swaps to the empty layout.
                List<CollectedGame> gm = markAdapter.getChechedGame();
                if (null != gm && !gm.isEmpty()) {
                    for (CollectedGame s : gm) {
                        myCollectedDBHelper.deleteRecord(s.getId());
                    }
                    games.clear();
                    games.addAll(myCollectedDBHelper.getAll());
                    tvRightMenu.setText(getString(R.string.mine_edit));
                    isEdit = false;
                    markAdapter.notifyDataSetChanged(isEdit);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    GToast.show(mContext, "请先选择要删除的游戏");
                }
                setchangeView();
                break;
            default:
                break;
        }
    }

    @Override
    public void updateList() {
        // One unchecked item makes isallselect false: three items with one unchecked leave the box
        // unchecked, while an empty list keeps it true and checked. flag is cleared first so
        // setChecked below only updates the label and counter and does not push the state back to
        // all items.
        List<CollectedGame> gm = markAdapter.getnowGame();
        isallselect = true;
        flag = false;
        for (int i = 0; i < gm.size(); i++) {
            if (gm.get(i).isChecked() == false) {
                isallselect = false;
            }
        }
        toggleCb.setChecked(isallselect);
    }

    @Override
    public void updatePackage(boolean isAdded, String packageName) {
        // Queues the redraw through mHandler instead of calling the adapter directly, so it runs
        // on the handler's thread whichever thread calls this.
        mHandler.sendEmptyMessage(1);
        // The added flag, download manager and package name are passed on to Util after the redraw
        // is queued.
        Util.aotoDeleteFileAfterInstalled(mContext, isAdded, mDownloadManager, packageName);
    }

    @Override
    public void onReflush() {
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Both onReflush variants ignore their argument and only queue a redraw.
     */
    @Override
    public void onReflush(DownloadInfo info) {
        mHandler.sendEmptyMessage(1);
    }
}
