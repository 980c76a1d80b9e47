/*
 * Shows one gift received in the intent and lets the user copy its code, share it, mark its game
 * as a favourite, and download or launch that game. initData reads the gift. reflushUI then fills
 * the views, copies the game fields into the CollectedGame used by the favourite, share and
 * download code, and posts a refresh. The download bar acts as a button: onClick works on the
 * matching download task or starts a new one. mHandler message 0 redraws the bar and label from
 * install and task state, and message 1 marks the game installed. isInstalled and task are shared
 * between onClick and mHandler.
 */
package com.calvario.appmarket.client.module.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.CollectedGame;
import com.calvario.appmarket.bean.MyGift;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.db.MyCollectedDBHelper;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.GetDoTaskResponse;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.GToast;

import java.util.List;

public class MyGiftDetailActivity extends TitleBarActivity {
    private ImageView giftPicImage;
    private TextView gameNameText;
    private TextView gameSizeText;
    private TextView gameGradeText;

    private TextView exchangeDataText;
    private TextView giftIntroText;
    private TextView getgiftDataText;
    private TextView giftuse_textview;
    private RatingBar giftRatingbar;

    private Button copycodeBtn;
    private EditText exchangecodeEdit;

    private ImageView shareImage;

    private MyGift gift;
    /**
     * Its listener writes to the local favourites database on every change, including changes made
     * by setChecked in code.
     */
    private CheckBox collectedCB;
    /**
     * Assigned only in reflushUI when a gift is present; the checkbox listener relies on it.
     */
    private MyCollectedDBHelper myCollectedDBHelper;
    /**
     * Written only by mHandler. onClick reads it to choose between launching the game and handling
     * its download.
     */
    private boolean isInstalled = false;
    /**
     * Filled from the gift in reflushUI with id, name, score, size, pic, package and URL only. The
     * other fields passed to addRecord keep whatever CollectedGame holds by default.
     */
    private CollectedGame game = new CollectedGame();
    private ProgressBar downProgress;
    /**
     * Holds either the task found by URL in mHandler or the one created in onClick. It keeps its
     * last value until one of those reassigns it.
     */
    private DownloadManager.DownloadTask task;
    private TextView downLable;
    private DownloadInfo downloadInfo;
    private DownloadThread downloadThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygift_detail);
        // reflushUI writes to the views bound in initView, so they must be bound before initData
        // runs.
        initData();
    }

    @Override
    protected void initView() {
        giftPicImage = (ImageView) findViewById(R.id.giftPicImage);
        gameNameText = (TextView) findViewById(R.id.tv_app_title);
        gameSizeText = (TextView) findViewById(R.id.tv_app_size);
        gameGradeText = (TextView) findViewById(R.id.tv_app_grade);

        exchangeDataText = (TextView) findViewById(R.id.exchangeDataText);
        giftIntroText = (TextView) findViewById(R.id.giftIntroText);
        getgiftDataText = (TextView) findViewById(R.id.getgiftDataText);
        giftuse_textview = (TextView) findViewById(R.id.giftuse_textview);
        giftRatingbar = (RatingBar) findViewById(R.id.giftRatingbar);

        copycodeBtn = (Button) findViewById(R.id.copycodeBtn);
        copycodeBtn.setOnClickListener(this);
        exchangecodeEdit = (EditText) findViewById(R.id.exchangecodeEdit);
        collectedCB = (CheckBox) findViewById(R.id.collectedCB);
        collectedCB
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            // The hasRecord check stops a repeated check from adding a duplicate
                            // row. For example, setChecked(true) in reflushUI fires this listener,
                            // finds the record already stored, and neither adds it nor shows a
                            // toast.
                            boolean has = myCollectedDBHelper.hasRecord(game
                                    .getId());
                            if (has == false) {
                                myCollectedDBHelper.addRecord(game.getId(),
                                        game.getName(),
                                        String.valueOf(game.getScore()),
                                        game.getSize(), game.getPic(),
                                        game.getGurl(), game.getPakg(),
                                        game.getPerson(), game.getVn(),
                                        game.getGtypen());
                                // Only additions are reported to the server. This call passes null
                                // where other requests pass this activity as observer.
                                mManager.collected(mContext, "157",
                                        Util.getImei(mContext), game.getId(),
                                        null);
                                GToast.show(mContext, "已添加到我的收藏");
                            }
                        } else {
                            // Unchecking only deletes the local row and shows a toast; no request
                            // is sent.
                            myCollectedDBHelper.deleteRecord(game.getId());
                            GToast.show(mContext, "已从我的收藏移除");
                        }
                    }

                });
        shareImage = (ImageView) findViewById(R.id.shareImage);
        shareImage.setOnClickListener(this);


        downProgress = (ProgressBar) findViewById(R.id.downProgress);
        downProgress.setOnClickListener(this);

        downLable = (TextView) findViewById(R.id.downLabelText);

    }


    private void initData() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The key matches the one MyGiftActivity puts in the bundle. With no extras, gift
            // stays null and reflushUI fills nothing.
            gift = (MyGift) bundle.getSerializable("gift");
        }
        reflushUI();
    }

    private void reflushUI() {
        tvTitle.setText("礼包详情");

        layoutRightMenu.setVisibility(View.GONE);
        // With no gift, nothing below runs: game stays empty, myCollectedDBHelper stays unset and
        // no refresh is posted.
        if (gift != null) {
            if (gift.getPic() != null) {
                ImageLoader.getInstance().displayImage(gift.getPic(),
                        giftPicImage, null, null);
            }

            game.setId(gift.getGid());
            game.setName(gift.getGname());
            game.setScore(gift.getGscore());
            game.setSize(gift.getGsize());
            game.setPic(gift.getPic());
            game.setPakg(gift.getPakg());
            game.setGurl(gift.getGurl());



            gameNameText.setText(gift.getGname());
            gameSizeText.setText(String.format(getString(R.string.game_size_text),
                    gift.getGsize()));
            // pnum may be absent, and "0" keeps the grade text from showing "null" through
            // String.format.
            String num;
            if (gift.getPnum() != null) {
                num = gift.getPnum();
            } else {
                num = "0";
            }
            gameGradeText.setText(String.format(
                    getString(R.string.game_grade_text), num));
            giftuse_textview.setText(gift.getGiftuse());
            System.out.println("gift.getGscore()=" + gift.getGscore());
            giftRatingbar.setRating(Util.getScore(gift.getScore()));

            exchangeDataText.setText(String.format(
                    getString(R.string.game_gift_data), gift.getStartdata(),
                    gift.getEnddata()));
            getgiftDataText.setText(String.format(
                    getString(R.string.game_gift_datas), gift.getGetsdate(),
                    gift.getGetedate()));
            giftIntroText.setText(gift.getContent());
            exchangecodeEdit.setText((gift.getCodes() == null ? "" : gift
                    .getCodes()));
            exchangecodeEdit.setText((gift.getCodes() == null) ? "" : gift.getCodes());
            myCollectedDBHelper = MyCollectedDBHelper.getInstance(mContext);

            // Restores the checkbox from the database; this also fires the listener, which the
            // hasRecord guard there makes harmless.
            if (myCollectedDBHelper.hasRecord(game.getId())) {
                collectedCB.setChecked(true);
            }
            // Posts message 0 so the download bar shows the installed or downloading state as soon
            // as the screen opens.
            onReflush();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left_menu :
                finish();
                break;
            case R.id.shareImage :
                Util.showShare(this, game.getName());
                // Runs as soon as Util.showShare returns, sending the share task request when sid
                // and sign are stored.
                shareComplete();
                break;
            case R.id.downProgress:
                if (gift != null) {
                    // isInstalled comes from the last mHandler refresh, not from a fresh check at
                    // click time.
                    if (isInstalled == true) {
                        Util.RunAppPackname(mContext, gift.getPakg());
                } else {
                    boolean isInTask = false;
                    List<DownloadManager.DownloadTask> tasks = mDownloadManager
                            .getDownloadTask();
                    // Tasks are matched here by package name, while mHandler matches them by
                    // download URL. Only the first match is acted on, because of the break after
                    // the status switch.
                    for (DownloadManager.DownloadTask mytask : tasks) {
                        if (mytask.downloadInfo.pkg.equals(gift.getPakg())) {
                            isInTask = true;
                            int status = mytask.downloadThread.getStatus();
                            // Each click moves the task one step. A downloading task pauses, a
                            // paused or failed one resumes, a finished one installs the file saved
                            // under DOWNLOAD_PATH with the URL's file name, and a cancelled one is
                            // removed from the manager. A task in START state matches but nothing
                            // happens, and no new task is created because isInTask is already
                            // true.
                            switch (status) {
                                case DownloadThread.DOWNLOADING :
                                    mytask.downloadThread.pause();
                                    break;
                                case DownloadThread.PAUSED :
                                    mytask.downloadThread.resume();
                                    break;
                                case DownloadThread.FINISHED :

                                    Util.installApk(
                                            mContext,
                                            Constants.DOWNLOAD_PATH
                                                    + Util.getFileNameFromUrl(mytask.downloadInfo.url));

                                    break;
                                case DownloadThread.CANCELLED :

                                    mDownloadManager
                                            .cancel(mytask.downloadInfo.url);

                                    break;
                                case DownloadThread.ERROR :
                                    mytask.downloadThread.resume();
                                    break;
                            }
                            break;
                        }
                    }
                    // A new download is built from the gift and handed to the manager only when no
                    // task has this package. The bar itself is updated later through mHandler.
                    if (isInTask == false) {
                        downloadInfo = new DownloadInfo(gift.getGurl(), Constants.DOWNLOAD_PATH, Util.getSize(gift.getGsize()), gift.getGname(), gift.getPakg(), gift.getPic(), gift.getGid(), "11", XLJApplication.getCallback());

                        downloadThread = new DownloadThread(mDownloadManager, downloadInfo);
                        this.task = new DownloadManager.DownloadTask(downloadThread, downloadInfo);
                        mDownloadManager.addTask(task, mContext, true);
                    }

                }
            }
                break;
            case R.id.copycodeBtn :
                ClipboardManager clip = (ClipboardManager) mContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the code field shows now, so text the user has edited is copied
                // as edited.
                clip.setText(exchangecodeEdit.getText().toString());
                GToast.show(mContext, "兑换码已复制到剪切板");
                break;

            default :
                break;
        }

    }

    public void shareComplete() {

        // sid and sign default to "". The task request is sent only when both are non-empty, and
        // its response reaches update.
        String sid = PreferencesUtils.getInstance().getStringValue(mContext,
                "sid", "");
        String sign = PreferencesUtils.getInstance().getStringValue(mContext,
                "sign", "");
        if (sign != null && !sign.isEmpty() && sid != null && !sid.isEmpty()) {
            mManager.getDoTask(mContext, "208", sign, sid, "4",
                    Util.getImei(mContext), this);
        }
    }

    @Override
    public void update(Observable o, BaseResponse response) {
        if (response != null && response.errorCode == 0
                && response instanceof GetDoTaskResponse) {
            GetDoTaskResponse dotask = (GetDoTaskResponse) response;
            if (dotask.getMycode() == 0 && dotask.getMsg() != null
                    && !dotask.getMsg().isEmpty()) {
                // A success message equal to "sign error" is not shown; any other non-empty
                // message appears as a toast. Other responses, and failures, are ignored.
                if (!"sign error".equals(dotask.getMsg())) {
                    Toast.makeText(mContext, "" + dotask.getMsg(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onReflush() {
        // Going through mHandler runs the refresh in handleMessage on the handler's thread,
        // whichever thread calls onReflush.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void updatePackage(boolean isAdded, String packageName) {
        // Message 1 is sent when this game's package is added, message 0 when it is removed. The
        // file cleanup runs for every package change.
        if (packageName.equals(game.getPakg())) {
            mHandler.sendEmptyMessage(isAdded ? 1 : 0);
        }
        Util.aotoDeleteFileAfterInstalled(mContext, isAdded, mDownloadManager,
                packageName);

    }

    /**
     * Built with the no-argument constructor when the activity object is created, so it handles
     * messages on that thread's looper. Message 0 recomputes the whole button state, while message
     * 1 only marks the game installed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0 :
                    // An installed game takes precedence over any download state: the label offers
                    // to play and task status is not consulted.
                    if (Util.isAppInstalled(mContext, game.getPakg())) {
                        downLable.setText("马上玩");
                        isInstalled = true;
                    } else {
                        isInstalled = false;
                        downLable.setText(getString(R.string.btn_download_text));
                        List<DownloadManager.DownloadTask> tasks = mDownloadManager
                                .getDownloadTask();
                        for (DownloadManager.DownloadTask myTask : tasks) {
                            // task is reassigned only on a URL match. Otherwise it keeps its
                            // earlier value, such as a task created by onClick.
                            if (myTask.downloadInfo.url.equals(game.getGurl())) {
                                task = myTask;
                                break;
                            }
                        }
                        if (task != null) {
                            int status = task.downloadThread.getStatus();
                            switch (status) {
                                case DownloadThread.DOWNLOADING :
                                    // Progress is cast to int, so for example 42.7 puts the bar at
                                    // 42 and the label at "42%".
                                    downProgress.setProgress((int) task.downloadThread
                                            .getProgress());
                                    downLable
                                            .setText((int) task.downloadThread
                                                    .getProgress() + "%");
                                    break;
                                case DownloadThread.PAUSED :
                                    downProgress.setProgress((int) task.downloadThread
                                            .getProgress());
                                    downLable.setText(getString(R.string.down_goon));
                                    break;
                                case DownloadThread.FINISHED :
                                    downProgress.setProgress(100);
                                    downLable.setText(getString(R.string.down_install));
                                    break;
                                case DownloadThread.CANCELLED :
                                    downProgress.setProgress(0);
                                    downLable.setText("0%");
                                    break;
                                case DownloadThread.ERROR :
                                    downProgress.setProgress(0);
                                    downLable.setText(getString(R.string.down_try));
                                    break;
                                case DownloadThread.START :
                                    downProgress.setProgress(0);
                                    downLable.setText(getString(R.string.down_wait));
                                    break;
                                default :
                                    break;
                            }
                        }

                    }
                    break;
                case 1 :
                    downLable.setText(getString(R.string.down_play));
                    isInstalled = true;
                    break;
                default :
                    break;
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Each analytics agent gets onResume here and the matching onPause in onPause, pairing its
        // sessions with the activity's visibility.
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }


}
