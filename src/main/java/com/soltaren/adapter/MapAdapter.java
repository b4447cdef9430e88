/*
 * Lists a current-address row followed by one row per PoiItem search result. setData stores the
 * results and setCurrentLocation stores the address text. getView puts the address in row 0 and,
 * for row n, text from result n - 1. Row views come from cartype_item, with their two text views
 * cached in a ViewHolder tag.
 */
package com.soltaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.soltaren.R;

import java.util.List;

public class MapAdapter extends BaseAdapter {

	private Context mContext; // 运行上下文
	private List<PoiItem> poiItems;
	private LayoutInflater inflater; // 视图容器
	private String currentAddr;

	private final class ViewHolder {
		TextView soltaren_cartype_tv;
		TextView soltaren_cartype_current;
	}

	@Override
	public int getCount() {
		// Adds one row for the current address: an empty result list gives 1 row, three results
		// give 4, and a null list gives 0.
		return poiItems == null ? 0 : poiItems.size() + 1;
	}

	@Override
	public PoiItem getItem(int position) {
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public MapAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cartype_item, null);
			holder.soltaren_cartype_tv = (TextView) convertView
					.findViewById(R.id.soltaren_cartype_tv);
			holder.soltaren_cartype_current = (TextView) convertView
					.findViewById(R.id.soltaren_cartype_current);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (poiItems != null) {

			// 第一行显示当前位置，其余行依次显示搜索结果
			if (position == 0) {
				holder.soltaren_cartype_current.setVisibility(View.VISIBLE);
				holder.soltaren_cartype_tv.setText(currentAddr);
			} else {
				// The marker view is hidden on every row but row 0, so a recycled view never
				// carries it onto a result row.
				holder.soltaren_cartype_current.setVisibility(View.GONE);
				// Rows are offset by one against the list, so row 1 shows poiItems.get(0). City,
				// ad name and snippet are joined with no separator.
				holder.soltaren_cartype_tv.setText(poiItems.get(position - 1)
						.getCityName()
						+ poiItems.get(position - 1).getAdName()
						+ poiItems.get(position - 1).getSnippet());
			}

		}

		return convertView;
	}

	public void setData(List<PoiItem> list) {
		this.poiItems = list;
	}

	/**
	 * The address is read only when row 0 is bound, so set it before the list is redrawn.
	 */
	public void setCurrentLocation(String addr) {
		this.currentAddr = addr;
	}

}
