/*
 * Lists installed games (InstallGameinfo) with icon, name, size and a play button, plus a detail
 * panel that can open to show a description, a report action and an uninstall action. The open or
 * closed state lives on each InstallGameinfo, so a click toggles it and calls
 * notifyDataSetChanged, and recycled rows read it back from the model. Tapping the row opens
 * GameDetailActivity with the game's id. Uninstall first shows a confirmation Dialog built by
 * CreateUnInstalled, which then sends the system ACTION_DELETE intent for the package.
 */
package com.calvario.appmarket.client.module.mine.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.InstallGameinfo;
import com.calvario.appmarket.client.module.dialog.ReportDialog;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;

/**
 * @describe: 管理> 已安装    
 */
public class InstalledAdapter extends BaseAdapter{

	private LayoutInflater layoutInflater;
	private Activity mContext;
	/**
	 * Taken from the activity's window at construction and used only to size the uninstall dialog.
	 */
	public Display display;
	/**
	 * Dialog views and the dialog itself are reassigned on every CreateUnInstalled call, so they
	 * always refer to the most recent dialog.
	 */
	private TextView uninstalled_tip_text;
	private TextView uninstalled_left_button;
	private TextView uninstalled_right_button;
    private Dialog unInstalledDialog;
    /**
     * The empty list set here is replaced by the constructor argument, which is held by reference.
     */
    private ArrayList<InstallGameinfo>listappinfos=new ArrayList<InstallGameinfo>(); 
	public InstalledAdapter(Activity context, ArrayList<InstallGameinfo> listappinfos) {
		this.mContext = context;
		this.listappinfos = listappinfos;
		this.display = mContext.getWindowManager().getDefaultDisplay();  
		this.layoutInflater = context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return listappinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return listappinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder viewHolder = null;
		// Views are inflated once per recycled row and then reached through the holder stored as
		// the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_installed_item,null);
			viewHolder = new holder();
			viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.iconImage);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			viewHolder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
			viewHolder.playBtn = (Button) convertView.findViewById(R.id.playBtn);
			viewHolder.expandImage = (ImageView) convertView.findViewById(R.id.expandImage);
			viewHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.detailLayout);
			viewHolder.descText = (TextView) convertView.findViewById(R.id.descText);
			viewHolder.detail_leftbutton = (TextView)convertView.findViewById(R.id.detail_leftbutton);
			viewHolder.detail_rightbutton = (TextView)convertView.findViewById(R.id.detail_rightbutton);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			viewHolder.loadingProgressLayout= (LinearLayout)convertView.findViewById(R.id.loadingProgressLayout);
			viewHolder.downStatus = (TextView) convertView.findViewById(R.id.downStatus);
			viewHolder.appSize = (TextView) convertView.findViewById(R.id.appSize);
			viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (holder) convertView.getTag();
		}
		if (listappinfos.size() >= position) {
			viewHolder.detail_rightbutton.setText("卸载");
			final InstallGameinfo installGameinfo = listappinfos.get(position);
		// When there is no picture, the pending load is cancelled and the image cleared. Otherwise
		// a recycled row could keep, or later receive, the previous game's icon.
		if(installGameinfo.getPic()!=null&&!installGameinfo.getPic().isEmpty()){
			ImageLoader.getInstance().displayImage(installGameinfo.getPic(), viewHolder.iconImage, null, null);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.iconImage);
				viewHolder.iconImage.setImageDrawable(null);
			}
			viewHolder.nameText.setText(installGameinfo.getGname());
			// Shows the raw getGsize() value with an "MB" suffix; the size is not converted.
			viewHolder.sizeText.setText("大小："+installGameinfo.getGsize()+"MB");

			viewHolder.layout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The id is read from the list at click time rather than from installGameinfo,
					// so it belongs to whatever item occupies this position when the row is
					// tapped.
					bundle.putString("gid", listappinfos.get(position).getId());
					bundle.putInt("convertpage", 12);
					Util.startActivity(mContext, GameDetailActivity.class, bundle);
				}
				
			});
			viewHolder.descText.setText(installGameinfo.getIntroduction());
			// Icon and panel visibility both follow the model flag, so recycled views show each
			// game's own expansion state.
			if (installGameinfo.isExpand()) {
				viewHolder.expandImage.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.more_list_up_icon));
				viewHolder.detailLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.expandImage.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.more_list_down_icon));
				viewHolder.detailLayout.setVisibility(View.GONE);
			}
			viewHolder.detail_leftbutton.setText(mContext.getResources().getString(R.string.mine_report));
			viewHolder.playBtn.setText(mContext.getResources().getString(R.string.down_play));
			viewHolder.playBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Util.RunAppPackname(mContext, installGameinfo.getPakg());
				}
			});
			viewHolder.expandImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is flipped on the model, and the redraw then applies the new state
					// through the branch above.
					installGameinfo.setExpand(!installGameinfo.isExpand());
					notifyDataSetChanged();
				}
			});
			viewHolder.detail_leftbutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The report dialog gets the game id from the list entry at this position,
					// read at click time.
					ReportDialog reportDialog=new ReportDialog(mContext, listappinfos.get(position).getId());
					reportDialog.showDialog();
				}
			});
			viewHolder.detail_rightbutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Name and package come from the captured installGameinfo, so the dialog names
					// the game this row was bound to.
					CreateUnInstalled( installGameinfo.getGname() ,installGameinfo.getPakg());
				}
			});
		 
		}
		return convertView;
	}
	class holder {
		ImageView iconImage;
		TextView nameText;
		LinearLayout loadingProgressLayout;
		TextView downStatus;
		TextView appSize;
		TextView sizeText;
		Button playBtn;
		ImageView expandImage;
		LinearLayout detailLayout;
		LinearLayout layout;
		TextView descText;
		ProgressBar progress;
		TextView detail_leftbutton;
		TextView detail_rightbutton;
	}
	/**
	 * Creates a new Dialog each time and keeps it in a field, so the two button listeners can
	 * dismiss that same dialog.
	 */
	private void CreateUnInstalled(String appName0 , final String appPackage){
		unInstalledDialog = new Dialog(mContext,R.style.unInstall_dialog);

	      final View view = LayoutInflater.from(mContext).inflate(
	    		  R.layout.dialog_uninstalled, null);
	      	
	      uninstalled_tip_text = (TextView) view.findViewById(R.id.uninstalled_tip_text);
	      uninstalled_tip_text.setText("是否卸载" + appName0);


	      uninstalled_left_button = (TextView) view.findViewById(R.id.uninstalled_left_button);
	      uninstalled_left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unInstalledDialog.dismiss();
			}
 	     });
	      uninstalled_right_button = (TextView) view.findViewById(R.id.uninstalled_right_button);
	      uninstalled_right_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					unInstalledDialog.dismiss();
					// ACTION_DELETE identifies the target app by a "package:" URI. The system then
					// runs its own uninstall flow, and the list here is not updated by this call.
					Uri packageURI = Uri.parse("package:"+appPackage);
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);                
					mContext.startActivity(uninstallIntent);

				}
	      });
	
	      unInstalledDialog.setContentView(view);
	      
	      // The width is written into the window's layout params as 80% of the display width; a
	      // 1080-pixel-wide display gives 864.
	      WindowManager.LayoutParams  p = unInstalledDialog.getWindow().getAttributes();  //获取对话框当前的参数值  
          p.width = (int) (display.getWidth() * 0.8); 
	      unInstalledDialog.show();
	}
}
