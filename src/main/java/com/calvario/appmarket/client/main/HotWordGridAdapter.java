/*
 * Fills a grid with at most nine hot search words taken from a list the caller owns and edits. The
 * caller refills that list and calls notifyDataSetChanged. getView then reuses recycled cells
 * through a holder kept in the view tag, and it sets each cell's text and background on every
 * bind.
 */
package com.calvario.appmarket.client.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.HotWordBean;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;

public class HotWordGridAdapter extends BaseAdapter {

    private ArrayList<HotWordBean> searchlistBeans = new ArrayList<HotWordBean>();
    private Context mContext;

    public HotWordGridAdapter(Context mContext,
                              ArrayList<HotWordBean> searchlistBeans) {
        super();
        this.mContext = mContext;
        // Keeps the caller's list object itself, so the activity's clear and addAll show up here
        // after notifyDataSetChanged. The empty list from the field initializer is replaced at
        // once.
        this.searchlistBeans = searchlistBeans;
    }

    @Override
    public int getCount() {
        // at most 9 hot words are shown
        return searchlistBeans.size()>9?9:searchlistBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return searchlistBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        com.calvario.appmarket.client.main.HotWordGridAdapter.ViewHolder holder = null;
        if (convertView == null) {
            // A cell is inflated only when the grid offers none to reuse. Its TextView is looked
            // up once and stored in the tag, so a recycled cell skips findViewById.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.hot_word_gridview_item, null);
            holder = new HotWordGridAdapter.ViewHolder();
            holder.listview_search_text = (TextView) convertView
                    .findViewById(R.id.listview_search_text);
            convertView.setTag(holder);
        } else {
            holder = (com.calvario.appmarket.client.main.HotWordGridAdapter.ViewHolder) convertView
                    .getTag();
        }
        // Background and text are set on every bind, whether the cell is new or recycled, so a
        // reused cell never keeps the previous word's text.
        holder.listview_search_text.setBackgroundResource(Util.getHotWordidPic());
        holder.listview_search_text.setText(searchlistBeans.get(position).getWords());
        return convertView;
    }


    static class ViewHolder {
        TextView listview_search_text;
    }

}
