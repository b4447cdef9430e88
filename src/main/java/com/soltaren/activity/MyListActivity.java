/*
 * A ListActivity that removes the list divider and supplies an adapter drawing CarInfo rows with a
 * photo, a two-digit row number, the model and the plate. The inner adapter keeps its own list,
 * filled only through setData; until then getCount reports zero rows. getView reuses rows through
 * a ViewHolder kept in the row view's tag, so findViewById runs only when a row is first inflated.
 */
package com.soltaren.activity;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.soltaren.R;
import com.soltaren.model.CarInfo;
import com.soltaren.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class MyListActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getListView().setDivider(null);
		
	}

	protected ArrayAdapter<CarInfo> createListAdapter() {
		return new MyCarListAdapter(MyListActivity.this);
	}

	/**
	 * Builds the strings "0" through "999", 1000 entries in ascending order.
	 */
	public static ArrayList<String> getItems() {
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < 1000; i++) {
			items.add(String.valueOf(i));
		}
		return items;
	}
	public class MyCarListAdapter extends ArrayAdapter<CarInfo> {
		
		private LayoutInflater inflater;
		private Context mContext;
		private List<CarInfo> list;
		

		@Override
		public int getCount() {
			// A null list counts as empty, so the adapter can be attached before setData is
			// called.
			return list==null?0:list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row is inflated and has its views looked up; a recycled convertView
			// already carries its ViewHolder in its tag.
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
			CarInfo car = getItem(position);
			// The photo URL is the server host plus the car's photo path; loading is passed to the
			// shared bitmapUtils.
			MainApplication.bitmapUtils.display(
					holder.soltaren_mycarlist_item_car_iv, "http://"
							+ Constants.URL + "/" + car.getCarPhoto());
			// Single-digit numbers are padded: position 0 shows "01", position 8 shows "09", and
			// position 9 shows "10".
			if(position<9){
				holder.soltaren_mycarlist_item_tv.setText("0"+(position+1));
			}else{
				holder.soltaren_mycarlist_item_tv.setText(String.valueOf(position+1));
			}
			holder.soltaren_mycarlist_item_info_tv.setText(car.getCarModels());
			holder.soltaren_mycarlist_item_carnumber_tv.setText(car.getCarPlateNo());
			return convertView;
		}
		private final class ViewHolder {
			ImageView soltaren_mycarlist_item_car_iv;
			TextView soltaren_mycarlist_item_tv;
			TextView soltaren_mycarlist_item_info_tv;
			TextView soltaren_mycarlist_item_carnumber_tv;

		}
		/**
		 * Stores the caller's list reference as is, so later changes to that list appear after
		 * notifyDataSetChanged.
		 */
		public void setData(List<CarInfo> carInfos) {
			this.list=carInfos;
		}

	}
}
