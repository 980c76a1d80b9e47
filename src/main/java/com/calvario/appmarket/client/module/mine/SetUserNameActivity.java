/*
 * Edits one text value for the caller and returns it as a result. The "TYPE" extra selects the
 * title, the extra used to prefill the field and any input limits: "name" caps at 20 chars, "qq"
 * switches to numeric input capped at 15, and "hobby" has no cap. Tapping textok returns the text
 * under "KEY_NAME" with RESULT_OK and finishes.
 */
package com.calvario.appmarket.client.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.util.Util;

public class SetUserNameActivity extends TitleBarActivity {
	private EditText editTextName;
	private TextView textok;
	private boolean isPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_name);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String type = bundle.getString("TYPE");
			// Any other or missing TYPE leaves the title and the field untouched, though the text
			// is still selected below.
			if (type != null && type.equals("name")) {
				tvTitle.setText("编辑昵称");
				editTextName.setText(bundle.getString("USER_NAME"));
				editTextName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});  
			} else if (type != null && type.equals("hobby")) {
				tvTitle.setText("编辑兴趣爱好");
				editTextName.setText(bundle.getString("USER_PHONE"));
			} else if (type != null && type.equals("qq")) {
				tvTitle.setText("编辑QQ号");
				editTextName.setText(bundle.getString("USER_QQ"));
				// Input type 2 is InputType.TYPE_CLASS_NUMBER, so the keyboard offers digits.
				editTextName.setInputType(2);
				editTextName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
			}
			// Selecting all lets the first keystroke replace the prefilled value.
			editTextName.selectAll();
		}
	}
	
	@Override
	protected void initView() {
		textok = (TextView) findViewById(R.id.textok);
		editTextName = (EditText) findViewById(R.id.editTextName);
		textok.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_left_menu:
				finish();
				break;
			case R.id.textok:
				// When isPhone is false the number check is skipped, so any text, even an empty
				// one, is returned.
				if (isPhone) {
					if (!Util.isMobileNO(editTextName.getText().toString())) {
						Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
						// break leaves the switch without setting a result or finishing, so the
						// screen stays open for correction.
						break;
					}
				}
				Intent data = new Intent();
				data.putExtra("KEY_NAME", editTextName.getText().toString());
				setResult(RESULT_OK, data);
				finish();
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	};
}
