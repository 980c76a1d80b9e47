/*
 * Shows one suggestion row per bean in a list the caller shares, and each row's text is the bean's
 * gname. The caller refills the list and calls notifyDataSetChanged. getView reuses recycled rows
 * through a holder stored in the view tag.
 */
package com.calvario.appmarket.client.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.AllRankBean;

import java.util.ArrayList;

public class SearchAssociateListAdapter extends BaseAdapter {

    private ArrayList<AllRankBean> searchlistBeans = new ArrayList<AllRankBean>();
    private Context mContext;

    public SearchAssociateListAdapter(Context mContext,
                              ArrayList<AllRankBean> searchlistBeans) {
        super();
        this.mContext = mContext;
        // Keeps the caller's list object rather than a copy, so the count and rows follow whatever
        // the activity puts in it.
        this.searchlistBeans = searchlistBeans;
    }

    @Override
    public int getCount() {
        // There is no cap here, unlike the hot word grid, so every suggestion the activity holds
        // is shown, including a lone typed-text row.
        return searchlistBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when none can be reused. Its TextView is found once and stored in
        // the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.search_associate_list_item, null);
            holder = new ViewHolder();
            holder.listview_search_text = (TextView) convertView
                    .findViewById(R.id.listview_search_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag();
        }
        // The text is set on every bind, so a recycled row never shows the previous suggestion.
        holder.listview_search_text.setText(searchlistBeans.get(position).getGname());
        return convertView;
    }

    class ViewHolder {
        TextView listview_search_text;
    }

}
