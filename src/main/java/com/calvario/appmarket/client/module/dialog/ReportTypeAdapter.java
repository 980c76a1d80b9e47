/*
 * Binds a list of report types to a grid of checkbox items. Each item's checked state is kept on
 * its ReportType object rather than in the views, so recycled views always show the right state.
 * getCheckedTags joins the checked ids for the report request. setGridViewHeightBasedOnChildren
 * fixes the grid's height to fit its rows, counting two items per row.
 */
package com.calvario.appmarket.client.module.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.ReportType;

import java.util.List;

public class ReportTypeAdapter extends BaseAdapter {

	
	Context mContext;
	private LayoutInflater inflater;
	
	/**
	 * This is the caller's list instance, not a copy.
	 */
	private List<ReportType> reportTypes;
	private GridView gridView;


	public ReportTypeAdapter(Context mContext,List<ReportType> reportTypes,GridView gridView) {
		this.mContext = mContext;
		this.reportTypes = reportTypes;
		this.gridView = gridView;
		this.inflater = LayoutInflater.from(mContext);

	}

	/**
	 * Replaces the contents, notifies the grid, then recomputes the grid height for the new item
	 * count.
	 */
	public void notifyDataSetChanged(List<ReportType> reportTypes) {
		this.reportTypes.clear();
		this.reportTypes.addAll(reportTypes);
		this.notifyDataSetChanged();
		setGridViewHeightBasedOnChildren(gridView);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is reused only if it carries a ViewHolder tag; otherwise a new item view is
		// inflated and tagged.
		if ((convertView == null) || (convertView.getTag() == null)) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_reporttype_item, null);
			holder.typeCB = (CheckBox) convertView.findViewById(R.id.typeCB);
			holder.typeText = (TextView) convertView.findViewById(R.id.typeText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		final ReportType reportType = this.reportTypes.get(position);
		holder.typeText.setText(reportType.getContent());
		// The old listener is removed first. Otherwise, restoring the checked state on a recycled
		// view would fire the previous item's listener and overwrite that item's state.
		holder.typeCB.setOnCheckedChangeListener(null);
		holder.typeCB.setChecked(reportType.isChecked());
		holder.typeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The checked state is written to the model so it survives view recycling and can
				// be read by getCheckedTags.
				reportType.setChecked(isChecked);
				ReportTypeAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;

	}

	/**
	 * 获取选中的TypeId 以逗号分隔
	 */
	public String getCheckedTags(){
		String checkTags = "";
		for(ReportType reportType : reportTypes){
			if(reportType.isChecked()){
				 // Each checked id is appended with a trailing comma; for example, ids 3 and 7
				 // build "3,7,".
				 checkTags += reportType.getId()+",";
			}
		}
		if(checkTags.length()>0){
			// The final comma is dropped, so "3,7," becomes "3,7". With nothing checked the string
			// stays empty, which ReportDialog treats as no reason chosen.
			checkTags = checkTags.substring(0,checkTags.length()-1);
		}
		return checkTags;
	}

	public class ViewHolder{
		CheckBox typeCB;
		TextView typeText;
	}

	@Override
	public int getCount() {
		return this.reportTypes.size();
	}

	@Override
	public Object getItem(int paramInt) {
		return this.reportTypes.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		// The position doubles as the item id.
		return paramInt;
	}

	/**
	 * Counts rows with two items per row, rounding up: 4 items give 2 rows and 5 items give 3.
	 */
	public int getLine(){
		int line;
		if(this.reportTypes.size()%2==0){
			line = this.reportTypes.size()/2;
		}else{
			line = this.reportTypes.size()/2+1;
		}
		return line;
	}
	
	public void setGridViewHeightBasedOnChildren(GridView listView) {
	        // 获取GridView对应的Adapter
	        ListAdapter listAdapter = listView.getAdapter();
	        if (listAdapter == null) {
	            return;
	        }
	        int totalHeight = 0;    
	        // One view per row is built and measured, using the first getLine() positions, and
	        // their heights are summed. measure(0, 0) passes UNSPECIFIED specs, so each view
	        // reports its natural height.
	        for (int i = 0; i < getLine(); i++) {
	                View listItem = listAdapter.getView(i, null, listView);
	                listItem.measure(0, 0);       
	                totalHeight += listItem.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // The height is fixed in pixels, and the cast requires the grid's parent to supply
	        // MarginLayoutParams.
	        params.height = totalHeight;
            ((ViewGroup.MarginLayoutParams)params).setMargins(10, 10, 10, 10);
	        listView.setLayoutParams(params);
	    }
	
}
