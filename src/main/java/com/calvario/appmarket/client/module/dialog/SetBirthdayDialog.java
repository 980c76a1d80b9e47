/*
 * Shows a DatePicker starting at a given or default date, formats each date change as yyyy-MM-dd,
 * and passes the result to EditUserDateActivity when confirmed. Only a change made in the picker
 * sets birthday, so confirming an untouched picker sends nothing. The context must be
 * EditUserDateActivity for the confirm cast to work.
 */
package com.calvario.appmarket.client.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import com.calvario.appmarket.R;
import com.calvario.appmarket.client.module.mine.EditUserDateActivity;
import com.calvario.appmarket.util.MLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 *  设置生日
 */
public class SetBirthdayDialog extends Dialog implements android.view.View.OnClickListener {

	
	private Context mContext;

	private Button sureBtn;
	private Button cancelBtn;
	private DatePicker datePicker;
	private String birthday;
	

	/**
	 * These defaults remain unless the constructor receives nonzero values for all three fields.
	 * month is 1-based, so 6 means June.
	 */
	int year = 1980;
	int month = 6;
	int day = 28;
	public SetBirthdayDialog(Context context,int year,int month,int day) {
		super(context);
		// If any part is 0, all three defaults are kept, not just the zero part.
		if(year!=0&&month!=0&&day!=0){
			this.year = year;
			this.month = month;
			this.day = day;
		}
		this.mContext = context;
}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_set_birthday);
		setDialogAttributes();
		initDialogView();
	}

	public void setDialogAttributes() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow
				.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		lp.gravity = Gravity.CENTER;
		// The width is the screen width minus 50 px, a smaller margin than the other dialogs use.
		lp.width = wm.getDefaultDisplay().getWidth()-50;
		dialogWindow.setAttributes(lp);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	private void initDialogView() {
		sureBtn = (Button)findViewById(R.id.sureBtn);
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		
		datePicker = (DatePicker)findViewById(R.id.datePicker);
		MLog.e("initDialogView", "month= "+month);
		// DatePicker months are zero-based, so a stored month of 6 starts the picker at index 5,
		// June.
		datePicker.init(year, month-1, day,new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();			
				// A year later than 2015 is replaced by the dialog's stored year. For example,
				// picking 2020, month index 2, day 10 with a stored year of 1980 gives 1980-03-10.
				// monthOfYear is already zero-based, as Calendar expects.
				calendar.set(year>2015?SetBirthdayDialog.this.year:year, monthOfYear, dayOfMonth);
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
	            birthday = sdf.format(calendar.getTime());
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			this.dismiss();
			break;
		case R.id.sureBtn:
			// Clearing focus lets a value still being typed into the picker's fields be committed
			// through onDateChanged before birthday is read.
			datePicker.clearFocus();
			// birthday stays null if the date was never changed, and then nothing is sent.
			if(birthday!=null&&birthday.length()>0){
				((EditUserDateActivity)mContext).SetBirthday(birthday);
			}

			this.dismiss();
			break;
		default:
			break;
		}
	}
	

}
