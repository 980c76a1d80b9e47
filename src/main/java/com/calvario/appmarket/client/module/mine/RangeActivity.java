package com.calvario.appmarket.client.module.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.TitleBarActivity;

/**
 * 排行榜页：辣币排行(CoinFragment)和经验排行(ExeRankFragment)两个标签
 */
public class RangeActivity extends TitleBarActivity implements
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup rg_range;
	private CoinFragment coinFragment;
	private ExeRankFragment exeRankFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_range);
		tvTitle.setText("排行榜");
	}

	@Override
	protected void initView() {
		rg_range = (RadioGroup) findViewById(R.id.rg_range);
		rg_range.setOnCheckedChangeListener(this);
		// The coin tab is checked in the layout. The experience fragment is added on its first
		// selection, so its request is only sent when the user asks for it.
		coinFragment = (CoinFragment) getSupportFragmentManager().findFragmentByTag("coin");
		exeRankFragment = (ExeRankFragment) getSupportFragmentManager().findFragmentByTag("exp");
		if (coinFragment == null) {
			coinFragment = new CoinFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.range_content, coinFragment, "coin").commit();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both fragments stay added and are only shown or hidden, so switching back does not
		// request the ranking again.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (checkedId == R.id.rb_exp) {
			ft.hide(coinFragment);
			if (exeRankFragment == null) {
				exeRankFragment = new ExeRankFragment();
				ft.add(R.id.range_content, exeRankFragment, "exp");
			} else {
				ft.show(exeRankFragment);
			}
		} else {
			if (exeRankFragment != null) {
				ft.hide(exeRankFragment);
			}
			ft.show(coinFragment);
		}
		ft.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
