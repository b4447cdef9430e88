/*
 * Lists wash coupons, each row showing an amount, a name, a validity line and an icon chosen by
 * coupon state. setData stores the list. getView inflates washcoupons_item or reuses a recycled
 * row whose views are cached in a ViewHolder tag. It then reads the coupon at that position for
 * every field.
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
import com.soltaren.bean.WashCoupons;

import java.util.List;

public class WashCouponsAdapter extends BaseAdapter {

	private Context mContext; // 运行上下文
	private List<WashCoupons> washCoupons;
	private LayoutInflater inflater;

	@Override
	public int getCount() {
		// A null list counts as empty, so getView runs only after setData has supplied coupons.
		return washCoupons == null ? 0 : washCoupons.size();
	}

	@Override
	public Object getItem(int position) {
		return washCoupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public WashCouponsAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	private final class ViewHolder {
		TextView soltaren_coupons_item_money_tv;
		TextView soltaren_coupons_item_name_tv;
		TextView soltaren_coupons_item_validdate_tv;
		ImageView soltaren_coupons_item_iv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.washcoupons_item, null);
			holder.soltaren_coupons_item_money_tv = (TextView) convertView
					.findViewById(R.id.soltaren_coupons_item_money_tv);
			holder.soltaren_coupons_item_name_tv = (TextView) convertView
					.findViewById(R.id.soltaren_coupons_item_name_tv);
			holder.soltaren_coupons_item_validdate_tv = (TextView) convertView
					.findViewById(R.id.soltaren_coupons_item_validdate_tv);
			holder.soltaren_coupons_item_iv = (ImageView) convertView
					.findViewById(R.id.soltaren_coupons_item_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null amount shows "0". Otherwise the amount is parsed and integer-divided by 100, so
		// "250" shows 2 and "99" shows 0. Non-numeric text throws NumberFormatException.
		holder.soltaren_coupons_item_money_tv
				.setText(washCoupons.get(position).getMoney() == null ? "0"
						: (Integer.parseInt(washCoupons.get(position)
								.getMoney()) / 100) + "");
		holder.soltaren_coupons_item_name_tv.setText(washCoupons.get(position)
				.getRollName());
		// An empty valid date shows the fixed label with no date. Any other value is appended
		// after the prefix.
		holder.soltaren_coupons_item_validdate_tv.setText((washCoupons
				.get(position).getValidDate()).equals("") ? "有效日期截至:永久"
				: "有效日期截至:"
						+ washCoupons.get(position).getValidDate());

		// 1001:未过期 1002:已使用 1003:已过期
		switch (Integer.parseInt(washCoupons.get(position).getState())) {
		// Each state sets the image view's background rather than its source image. The state text
		// must parse as an integer.
		case 1001:
			holder.soltaren_coupons_item_iv.setBackground(mContext.getResources()
					.getDrawable(R.drawable.soltaren_coupons_weiguoqi));
			break;
		case 1002:
			holder.soltaren_coupons_item_iv.setBackground(mContext.getResources()
					.getDrawable(R.drawable.soltaren_coupons_yishiyong));
			break;
		case 1003:
			holder.soltaren_coupons_item_iv.setBackground(mContext.getResources()
					.getDrawable(R.drawable.soltaren_coupons_yiguoqi));
			break;
		}
		return convertView;

	}

	/**
	 * Keeps the caller's list reference. The view is not redrawn until the caller notifies the
	 * adapter.
	 */
	public void setData(List<WashCoupons> list) {
		this.washCoupons = list;
	}

}
