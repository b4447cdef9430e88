/*
 * Supplies list rows for EmpInfo entries. setData stores the list and getCount and getItem read
 * it. getView inflates employe_item once per row view and keeps its two image views and four text
 * views in a ViewHolder stored in the view's tag.
 */
package com.soltaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltaren.R;
import com.soltaren.bean.EmpInfo;

import java.util.List;

public class EmployeAdapter extends BaseAdapter {

	private Context mContext; // 运行上下文
	private List<EmpInfo> list;
	private LayoutInflater inflater; // 视图容器

	private final class ViewHolder {
		ImageView employe_iv;
		ImageView employe_state;
		TextView employe_name;
		TextView employe_time;
		TextView employe_yonghupingjia;
		TextView employe_juli;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not asked for positions before setData.
		return list == null ? 0 : list.size();
	}

	@Override
	public EmpInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public EmployeAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows take the holder from their tag and skip the six findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.employe_item, null);
			holder.employe_iv = (ImageView) convertView
					.findViewById(R.id.employe_iv);
			holder.employe_state = (ImageView) convertView
					.findViewById(R.id.employe_state);
			holder.employe_name = (TextView) convertView
					.findViewById(R.id.employe_name);
			holder.employe_time = (TextView) convertView
					.findViewById(R.id.employe_time);
			holder.employe_yonghupingjia = (TextView) convertView
					.findViewById(R.id.employe_yonghupingjia);
			holder.employe_juli = (TextView) convertView
					.findViewById(R.id.employe_juli);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}

	/**
	 * Stores the reference as given; the list view re-reads it only after the caller notifies the
	 * adapter of a change.
	 */
	public void setData(List<EmpInfo> list) {
		this.list = list;
	}
}
