/*
 * Reuses the gift layout for an item exchanged with shop currency. It opens from a LaShopInfo
 * passed as the "laShopGift" extra and shows the item's content, remaining count, price and usage.
 * If the item's status is 1, the stored code is shown straight away. The exchange button sends
 * exchangeLaShop with the stored sid and sign and this activity as observer. update() then shows
 * the returned code or the server's message. A tap outside the window finishes the activity.
 */
package com.calvario.appmarket.client.module.dialog;

import android.annotation.SuppressLint;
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
import com.calvario.appmarket.bean.LaShopInfo;
import com.calvario.appmarket.client.main.BaseActivity;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.ExchangeLaShopResponse;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.GToast;

/**
 * @description：应用礼包页面
 */
public class LaShopGiftActivity extends BaseActivity implements View.OnClickListener,Observer{

	public TextView giftTitleText,giftuse_textview,giftNumText,giftDataText,giftIntroText;
	public Button pulldownBtn,copycodeBtn;
	public EditText exchangecodeEdit;
	public LinearLayout codeLayout;
	
	public LaShopInfo mLaShopInfo;
	public String gid;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_game_gift);
		// setFinishOnTouchOutside needs API 11, which is why NewApi is suppressed on onCreate.
		setFinishOnTouchOutside(true);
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
			// The only extra read; without it mLaShopInfo stays null and no text is filled.
			mLaShopInfo = (LaShopInfo) bundle.getSerializable("laShopGift");
		}
		if(mLaShopInfo!=null) {
			giftIntroText.setText(String.format(getString(R.string.game_gift_content), mLaShopInfo.getContent()));
			giftNumText.setText("剩余数量 ：" + mLaShopInfo.getNum());
			giftDataText.setText("所需辣币 ：" + mLaShopInfo.getMoney());
			// Concatenating with "" turns a null usage value into the text "null".
			giftuse_textview.setText(""+mLaShopInfo.getGiftuse());
			// Status 1 shows the stored gift code at once and hides the exchange button.
			if(mLaShopInfo.getStatus() == 1){
				showExchangeCode(mLaShopInfo.getGiftbagcode());
			}
		}
    }
    
    /**
	 * 显示兑换码
	 */
	public void showExchangeCode(String exchangeCode){
		pulldownBtn.setVisibility(View.GONE);
		codeLayout.setVisibility(View.VISIBLE);
		exchangecodeEdit.setText(exchangeCode);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.copycodeBtn:
			ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(exchangecodeEdit.getText().toString());
			GToast.show(mContext, "兑换码已复制到剪切板");
			break;
        case R.id.pulldownBtn:
			// sid and sign are read from stored preferences through Util.getPfData and passed with
			// the literal "225".
			String sid = Util.getPfData(this, "sid");
			String sign = Util.getPfData(this, "sign");
			// Requires mLaShopInfo to have been loaded in initData, since its id is read here.
			mManager.exchangeLaShop(this,"225",sid,sign,mLaShopInfo.getId(),this);
			break;
		default:
			break;
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held back key act once; result 3 goes back to the caller
		// before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(3);
			MLog.e("result");
			LaShopGiftActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void update(Observable o, BaseResponse response) {
		
		// errorCode 0 means the server answered, -4 is shown as a network error, and anything
		// else, including null, as a failed exchange.
		if (response != null && response.errorCode == 0) {
				
				if (response instanceof ExchangeLaShopResponse) {
					ExchangeLaShopResponse r = (ExchangeLaShopResponse) response;
					MLog.e("giftbagcode ="+r.giftbagcode+" msg= "+r.msg);
					// A returned code always wins. Without one, a non-empty server message is
					// shown. Otherwise the generic failure toast appears.
					if (r.giftbagcode!=null) {
						showExchangeCode(r.giftbagcode);
					} else if(r.msg!=null&&!r.msg.equals("")){
						GToast.show(mContext, ""+r.msg);
					}else {
						GToast.show(mContext, "兑换失败");
					}

				}
			
		} else if (response != null && response.errorCode == -4) {
			GToast.show(mContext,  getString(R.string.network_error));
		} else {
			GToast.show(mContext, "兑换失败");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng and TalkingData tracking must be paired with the calls in onPause so each session
		// closes.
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
