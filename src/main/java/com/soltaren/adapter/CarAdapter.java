/*
 * Adapter for the car brand list. setData stores the list, getCount reports 0 while the list is
 * null, and getView fills a recycled row with the brand name.
 */
package com.soltaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltaren.R;
import com.soltaren.bean.CarType;

import java.util.List;

/**
 * 汽车品牌列表，每行显示一个品牌名
 */
public class CarAdapter extends BaseAdapter {

	private Context mContext; // 运行上下文
	private List<CarType> carTypes;
	private LayoutInflater inflater; // 视图容器

	private final class ViewHolder {
		TextView soltaren_cartype_tv;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows before setData.
		return carTypes == null ? 0 : carTypes.size();
	}

	@Override
	public CarType getItem(int position) {
		return carTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public CarAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its TextView cached in a ViewHolder tag; a recycled row reuses
		// the holder instead of searching again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cartype_item, null);
			holder.soltaren_cartype_tv = (TextView) convertView
					.findViewById(R.id.soltaren_cartype_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getCount bounds the positions the list view asks for, so get(position) stays inside the
		// stored list.
		holder.soltaren_cartype_tv.setText(carTypes.get(position).getBrandName());
		return convertView;
	}

	/**
	 * Keeps the given list by reference. The caller must call notifyDataSetChanged after changing it.
	 */
	public void setData(List<CarType> list) {
		this.carTypes = list;
	}

}
