/*
 * Shows a dialog for reporting an app. showDialog creates the manager and requests the report
 * types, but it does not open the dialog itself; update opens it when a successful type response
 * arrives. The fetched types fill a list shared with ReportTypeAdapter, which draws them as
 * checkboxes in a grid. The confirm button sends the checked type ids, device details and the
 * typed text, then closes the dialog. The report result arrives later in update, which shows a
 * toast and asks for the game detail again. mManager is set only by showDialog, so showDialog must
 * run before the confirm button is pressed.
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
import android.widget.EditText;
import android.widget.GridView;

import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.ReportType;
import com.calvario.appmarket.httpclient.BaseManager;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.ReportResponse;
import com.calvario.appmarket.httpclient.response.ReportTypeResponse;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.GToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报Dialog
 */
public class ReportDialog extends Dialog implements android.view.View.OnClickListener, Observer {

    private ReportTypeAdapter mAdapter;
    private GridView typeGV;
    private Button sureBtn;

    private Button cancelBtn;
    private EditText reportContentEdit;

    private BaseManager mManager;
    private Context mContext;

    private String gameId;
    /**
     * The same list instance is passed to ReportTypeAdapter, so when update refills it, the grid's
     * data changes too.
     */
    private List<ReportType> reportTypes = new ArrayList<ReportType>();

    public ReportDialog(Context context, String gameId) {
        super(context);
        this.mContext = context;
        // gameId goes with the report and is used again to refetch the game detail after a
        // successful report.
        this.gameId = gameId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_report);
        setDialogAttributes();
        initDialogView();
    }

    public void setDialogAttributes() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        lp.gravity = Gravity.CENTER;
        // The dialog is the screen width minus 100 px; for example, a 1080 px wide display gives a
        // 980 px dialog.
        lp.width = wm.getDefaultDisplay().getWidth() - 100;
        dialogWindow.setAttributes(lp);
        // A fully transparent background lets the layout's own background show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    private void initDialogView() {
        reportContentEdit = (EditText) findViewById(R.id.reportContentEdit);
        sureBtn = (Button) findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(this);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
        typeGV = (GridView) findViewById(R.id.typeGV);
        // The adapter is given the grid so it can resize the grid's height when data changes.
        mAdapter = new ReportTypeAdapter(mContext, reportTypes,typeGV);
        typeGV.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn: {
                if (isShowing()) {
                    dismiss();
                }
                break;
            }
            case R.id.sureBtn: {
            	//举报功能
            	if(mAdapter.getCheckedTags().length()>0){
            		
            		// getCheckedTags returns comma-separated ids. The text has emoji replaced
            		// before sending, and passing this as observer routes the ReportResponse back
            		// to update.
            		mManager.report(mContext, gameId, Util.getImei(mContext), mAdapter.getCheckedTags(), Util.replaceEmoji(reportContentEdit.getText().toString()), Util.getPhoneType(), Util.getAndroidVersion(), this);
            		// The dialog closes right away; the result toasts are shown later through
            		// mContext.
            		this.dismiss();
            	//没有选择举报原因	
            	}else{
    				GToast.show(mContext, "请选择您举报的原因");
            	}
            	break;
            }
        }
    }

    public void showDialog() {
        // A new manager is created on each call, and it is also used later for the report and the
        // detail refetch.
        mManager = BaseManager.createManager(mContext);
        mManager.getReportType(mContext, this);
    }

    @Override
    public void update(Observable o, BaseResponse response) {
        // errorCode 0 means success. Any other code, or a null response, falls through to a toast:
        // -4 shows the network error text and anything else shows the generic fetch failure.
        if (response != null && response.errorCode == 0) {
            if (response instanceof ReportTypeResponse) {
            	// The list is cleared before it is refilled, so a second showDialog call does not
            	// duplicate the types. A null type list leaves the list empty.
            	reportTypes.clear();
            	ReportTypeResponse r = ((ReportTypeResponse)response);
            	if(r.getReportTypes()!=null){
                	reportTypes.addAll(r.getReportTypes());
            	}
            	if(!isShowing()){
                    try {
                    	// Any exception thrown by show is caught and ignored.
                    	show();
                    } catch (Exception e) {
                    }
            	}else{
                	mAdapter.notifyDataSetChanged(reportTypes);
            	}
            	
            } else if (response instanceof ReportResponse) {
                ReportResponse r = (ReportResponse) response;
                // Flag 0 means the report was accepted; any other flag shows the already-reported
                // message.
                if (r.getFlag() == 0) {
                    // After success the game detail is fetched with mContext as its observer, so
                    // the context must implement Observer or the cast throws.
                    GToast.show(mContext, "举报成功");

                    // 重新获取应用信息
                    mManager.getGameDetail(mContext, gameId,Util.getImei(mContext), (com.calvario.appmarket.httpclient.Observer) mContext);
                } else {
                    GToast.show(mContext, "已经举报过，无法重复举报");
                }
            }
        } else {
        	if(response != null && response.errorCode == -4){
        		GToast.show(mContext,mContext.getResources().getString(R.string.network_error));
        	}else{
        		GToast.show(mContext,mContext.getResources().getString(R.string.getdata_fail));
        	}
        }
    }
}
