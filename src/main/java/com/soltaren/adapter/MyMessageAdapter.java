/*
 * Adapter for the user's messages. Each row shows the message title and its creation time as
 * given, with no formatting. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.soltaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltaren.R;
import com.soltaren.bean.Message;

import java.util.List;

/**
 * 我的消息列表，每行显示消息标题和创建时间
 */
public class MyMessageAdapter extends BaseAdapter {

	private Context mContext; // 运行上下文
	private List<Message> list;
	private LayoutInflater inflater; // 视图容器

	private final class ViewHolder {
		TextView message_item_title;
		TextView message_item_time;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is drawn before setData.
		return list == null ? 0 : list.size();
	}

	@Override
	public Message getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public MyMessageAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated once and its two TextViews cached; recycled rows reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.message_item, null);
			holder.message_item_title = (TextView) convertView
					.findViewById(R.id.message_item_title);
			holder.message_item_time = (TextView) convertView
					.findViewById(R.id.message_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Message item = list.get(position);
		holder.message_item_title.setText(item.getMessage_title());
		// The creation time is shown as the text the Message holds, so any change of format has to
		// happen before setData.
		holder.message_item_time.setText(item.getCreate_time());
		return convertView;
	}

	/**
	 * Keeps the given list by reference. The caller must call notifyDataSetChanged after changing it.
	 */
	public void setData(List<Message> messages) {
		this.list = messages;
	}
}
