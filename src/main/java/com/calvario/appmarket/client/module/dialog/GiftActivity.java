/*
 * Shows one game gift passed in the intent extras and lets the user claim it. The claim button
 * calls mManager.pullDownGift with this activity as observer. update() then either swaps the
 * button for the exchange-code row or shows a toast. initData fills the text views, so it relies
 * on initView having assigned them before it runs. Analytics sessions are opened and closed in
 * onResume and onPause.
 */
package com.calvario.appmarket.client.module.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.GameGift;
import com.calvario.appmarket.client.main.BaseActivity;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.GiftPullDownResponse;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.GToast;

/**
 * @description：应用礼包页面
 */
public class GiftActivity extends BaseActivity implements View.OnClickListener,Observer{

	public TextView giftTitleText,giftuse_textview,giftNumText,giftDataText,giftIntroText;
	public Button pulldownBtn,copycodeBtn;
	public EditText exchangecodeEdit;
	public LinearLayout codeLayout;
	
	public GameGift gameGift;
	public String gid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_game_gift);
		initData();
	}

	@Override
	protected void initView() {
		
		giftTitleText=(TextView) findViewById(R.id.game_name);
		giftNumText=(TextView) findViewById(R.id.giftNumText);
		giftDataText=(TextView) findViewById(R.id.price);
		giftIntroText=(TextView) findViewById(R.id.giftIntroText);
		giftuse_textview=(TextView) findViewById(R.id.giftuse_textview);
		pulldownBtn=(Button) findViewById(R.id.pulldownBtn);
		pulldownBtn.setOnClickListener(this);
		
		copycodeBtn=(Button) findViewById(R.id.copycodeBtn);
		copycodeBtn.setOnClickListener(this);
		
		codeLayout=(LinearLayout) findViewById(R.id.codeLayout);
		exchangecodeEdit=(EditText) findViewById(R.id.exchangecodeEdit);
		
	}
    
    @SuppressWarnings("deprecation")
   	private void initData(){
    	
    	Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The gift comes from the "gameGift" serializable extra and gid from the "gid" string;
			// without extras both stay null, the texts keep their layout defaults and the claim
			// button does nothing.
			gameGift = (GameGift) bundle.getSerializable("gameGift");
			gid = bundle.getString("gid");
		}
		if(gameGift!=null){
			System.out.println("------gameGift.getGiftuse()-----" + gameGift.getGiftuse());
			// Any exception while setting the usage text is ignored, so the remaining fields are
			// still filled.
			try {
				giftuse_textview.setText(gameGift.getGiftuse());
			} catch (Exception e) {
			}
			
			giftIntroText.setText(String.format(getString(R.string.game_gift_content),
					gameGift.getIntroduction()));
			giftDataText.setText(String.format(getString(R.string.game_gift_data), 
					gameGift.getStartdata(),gameGift.getEnddata()));
			// Shows 0 when giftnum is null, empty or the literal text "null"; otherwise it shows
			// the raw value.
			giftNumText.setText(String.format(getString(R.string.game_gift_num),
					(gameGift.getGiftnum() == null || gameGift.getGiftnum().equals("")
							|| gameGift.getGiftnum().equals("null")) ? 0 : gameGift.getGiftnum()));
		
		}
    	
    } 
    
    /**
	 * 显示兑换码
	 */
	public void showExchangeCode(String exchangeCode){
		// Hiding the claim button once a code is shown prevents a second claim from this screen.
		pulldownBtn.setVisibility(View.GONE);
		codeLayout.setVisibility(View.VISIBLE);
		exchangecodeEdit.setText(exchangeCode);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.copycodeBtn:
			// Uses the older android.text.ClipboardManager, whose setText puts the exchange code
			// on the clipboard.
			ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(exchangecodeEdit.getText().toString());
			GToast.show(mContext, "兑换码已复制到剪切板");
			break;
        case R.id.pulldownBtn:
        	if(gameGift!=null)
				mManager.pullDownGift(mContext, gameGift.getId(), Util.getImei(mContext), gid, this);
			break;
		default:
			break;
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check means a held back key acts only once; it returns result 3 to the
		// caller before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(3);
			GiftActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void update(Observable o, BaseResponse response) {
		
		// errorCode 0 is handled as success and -4 as a network error; anything else, including a
		// null response, shows the generic failure toast.
		if (response != null && response.errorCode == 0) {
				
				if (response instanceof GiftPullDownResponse) {
					GiftPullDownResponse r = (GiftPullDownResponse) response;
					// Flag 0 carries the code; flag 2 means the gift is all claimed; any other
					// flag is reported as already claimed by this user.
					if (r.getFlag()==0) {
						showExchangeCode(r.getCodes());
					} else if(r.getFlag()==2){
						GToast.show(mContext, "该礼包已被领取完");
					}else {
						GToast.show(mContext, "已经领取过该礼包，请到我的礼包查看");
					}

				}
			
		} else if (response != null && response.errorCode == -4) {

			GToast.show(mContext,  getString(R.string.network_error));
		} else {
			GToast.show(mContext, "礼包领取失败");

		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// TalkingData and Umeng session tracking are opened here and closed in onPause, so each
		// resume is paired with a pause.
		TCAgent.onResume(this);
		//友盟统计SDK
		MobclickAgent.onResume(this);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

}
