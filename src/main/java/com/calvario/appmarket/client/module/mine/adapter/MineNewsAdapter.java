/*
 * Backs a message list in which each row shows an unread marker, title, text and creation time,
 * plus a checkbox in edit mode that writes straight into its Message. Every checkbox change
 * recounts the checked messages into the delete label passed in. The getters return new lists of
 * the checked messages or of all messages.
 */
package com.calvario.appmarket.client.module.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.Message;

import java.util.ArrayList;
import java.util.List;

public class MineNewsAdapter extends BaseAdapter{  
	  
    private Context mContext;  
    private TextView deleteText;  
    private List<Message> messages; 
    private boolean isEdit; 

	public MineNewsAdapter(Context mContext, List<Message> messages, TextView deleteText) {  
        this.mContext = mContext;  
        this.messages = messages;  
        this.deleteText = deleteText;  
	}  
	  
    /**
     * Switches edit mode, recounts the delete label and redraws so checkboxes appear or disappear.
     */
    public void notifyDataSetChanged(boolean isEdit){  
        this.isEdit = isEdit;  
        setdeleteText();
        this.notifyDataSetChanged();  
    }  
      
    /**
     * Sets every message's checked flag and redraws; in edit mode getView recounts the label on
     * each bind.
     */
    public void notifyCheckStatusChanged(boolean isAllCheck){  
    	for(int i=0;i<messages.size();i++){  
    		messages.get(i).setChecked(isAllCheck);  
    	}
        this.notifyDataSetChanged();  
    }  
    
    @Override  
    public int getCount() {  
        return messages.size();  
    }  
  
    @Override  
    public Object getItem(int position) {  
        return messages.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        // Ids are positions, so they shift whenever the list changes.
        return position;  
    }  
  
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        ViewHolder holder;  
        if(convertView==null){  
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_minenews, null);  
            holder = new ViewHolder();  
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);  
            holder.news_note = (ImageView) convertView.findViewById(R.id.news_note);  
            holder.news_title = (TextView) convertView.findViewById(R.id.news_title);  
            holder.news_text = (TextView) convertView.findViewById(R.id.news_text);
            holder.news_date = (TextView) convertView.findViewById(R.id.news_date);
            convertView.setTag(holder);  
        }else {  
        	holder = (ViewHolder) convertView.getTag();  
        }  
          
        final Message message = messages.get(position);  
        
        // An isopen value of "1" hides the marker; INVISIBLE keeps its space so text stays
        // aligned, and any other value shows it.
        if(message.getIsopen().equals("1")){//点开的消息
        	holder.news_note.setVisibility(View.INVISIBLE);  
        }else {//新的数据
        	holder.news_note.setVisibility(View.VISIBLE); 
		}
          
        if (isEdit) {  
            holder.checkBox.setVisibility(View.VISIBLE);  
            // The old listener is dropped first, or setChecked would flip the previous message.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(message.isChecked());
            setdeleteText();
            // Attached again on each bind so a toggle writes to the message now at this position.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
                    message.setChecked(isChecked);
                    setdeleteText();
                    notifyDataSetChanged();  
                }  
            });  
        } else {  
            holder.checkBox.setVisibility(View.GONE);  
        }         
          
        holder.news_title.setText(message.getTitle());  
        holder.news_text.setText(message.getText());  
        holder.news_date.setText(message.getCreatetime());  
          
        return convertView;  
    }  
      
    class ViewHolder{ 
        ImageView news_note;  
        TextView news_title;  
        TextView news_text;  
        TextView news_date;  
        CheckBox checkBox;  
    	
    }  
      
    /**
     * Counts checked messages on each call; with two checked, the mine_delete format receives 2.
     */
    private void setdeleteText(){  
    	int count=0;  
    	for(Message mymessage:messages){  
    		if(mymessage.isChecked()){  
    			count++;
    		}  
    	}  
    	deleteText.setText(String.format(mContext.getResources().getString(R.string.mine_delete), count));
    }  
      
        /**
         * Returns a new list of the checked messages in adapter order; the Message objects are
         * shared with the adapter.
         */
        public List<Message> getChechedMessage(){  
    	List<Message> checketmessages = new ArrayList<Message>();  
            for(Message message:messages){  
                if(message.isChecked()){  
                    checketmessages.add(message);  
                }  
            }  
            return checketmessages;  
        }  
      
        /**
         * Returns a new list of every message, so the caller can change it without changing the
         * adapter's list.
         */
        public List<Message> getnowMessage(){  
    	List<Message> checketMessage = new ArrayList<Message>();  
            for(Message message:messages){  
            	checketMessage.add(message);  
            }  
            return checketMessage;  
        }  
    
}
