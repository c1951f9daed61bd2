/*
 * Copies each MessageBean.Item's title, send date and message text into the three TextViews of a
 * message-list row. AbsAdapter calls bindDatas with the layout passed to the constructor.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.beans.MessageBean;

public class MyMesssageListAdapter extends AbsAdapter<MessageBean.Item> {

	public MyMesssageListAdapter(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public void bindDatas(ViewHolder holder, MessageBean.Item item, int position) {
		TextView txtTitle = holder.getView(R.id.my_message_activity_list_item_txt_title);
		// Values are set without checks, so every bind overwrites the row's previous content.
		txtTitle.setText(item.getTitle());
		TextView txtDate = holder.getView(R.id.my_message_activity_list_item_txt_date);
		txtDate.setText(item.getSendDate());
		TextView txtContent = holder.getView(R.id.my_message_activity_list_item_txt_content);
		txtContent.setText(item.getMessage());
	}

}
