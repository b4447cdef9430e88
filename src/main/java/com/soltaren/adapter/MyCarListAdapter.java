/*
 * Shows the user's cars from a CarInfo list, one row each with a photo, a padded sequence number,
 * the model text and the plate number. setData stores the list. getView inflates mycarlist_item or
 * reuses a recycled row whose views are cached in a ViewHolder tag, then binds the CarInfo at that
 * position.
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
import com.soltaren.activity.MainApplication;
import com.soltaren.model.CarInfo;
import com.soltaren.utils.Constants;

import java.util.List;

public class MyCarListAdapter extends BaseAdapter {

	private Context mContext; // 运行上下文
	private List<CarInfo> list;
	private LayoutInflater inflater; // 视图容器

	private final class ViewHolder {
		ImageView soltaren_mycarlist_item_car_iv;
		TextView soltaren_mycarlist_item_tv;

		TextView soltaren_mycarlist_item_info_tv;

		TextView soltaren_mycarlist_item_carnumber_tv;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public CarInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public MyCarListAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mycarlist_item, null);
			holder.soltaren_mycarlist_item_car_iv = (ImageView) convertView
					.findViewById(R.id.soltaren_mycarlist_item_car_iv);
			holder.soltaren_mycarlist_item_tv = (TextView) convertView
					.findViewById(R.id.soltaren_mycarlist_item_tv);
			holder.soltaren_mycarlist_item_info_tv = (TextView) convertView
					.findViewById(R.id.soltaren_mycarlist_item_info_tv);
			holder.soltaren_mycarlist_item_carnumber_tv = (TextView) convertView
					.findViewById(R.id.soltaren_mycarlist_item_carnumber_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CarInfo car = getItem(position);
		MainApplication.bitmapUtils.display(holder.soltaren_mycarlist_item_car_iv,
				"http://" + Constants.URL + "/" + car.getCarPhoto());
		// Numbers are 1-based and zero-padded below 10: position 0 shows "01", position 8 shows
		// "09", and position 9 shows "10".
		if (position < 9) {
			holder.soltaren_mycarlist_item_tv.setText("0" + (position + 1));
		} else {
			holder.soltaren_mycarlist_item_tv.setText((position + 1) + "");
		}
		holder.soltaren_mycarlist_item_info_tv.setText(car.getCarModels());
		holder.soltaren_mycarlist_item_carnumber_tv.setText(car.getCarPlateNo());
		return convertView;
	}

	/**
	 * Stores the caller's list reference; rows read it again only when the adapter redraws.
	 */
	public void setData(List<CarInfo> carInfos) {
		this.list = carInfos;
	}
}
