/*
 * Shows InviteMessage items in the platform's two-line list row, with the sender on the first line
 * and the message text on the second.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chatuidemo.domain.InviteMessage;

import java.util.List;

public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

	public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only a missing row is inflated; both text views
		// are set on every call, so a reused row never shows another item's text.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		InviteMessage msg = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(msg.getFrom());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(msg.getMessage());
		return convertView;
	}
}
