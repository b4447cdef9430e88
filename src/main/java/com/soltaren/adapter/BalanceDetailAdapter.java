/*
 * Shows TradeRecord entries as list rows, each with a label, a signed amount and the pay time, on
 * alternating background colours. setData stores the list, and getCount and getItem read it.
 * getView inflates a row or reuses a recycled one, then binds the record at that position.
 */
package com.soltaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltaren.R;
import com.soltaren.bean.TradeRecord;

import java.util.List;

public class BalanceDetailAdapter extends BaseAdapter {

	private Context mContext; // 运行上下文
	private List<TradeRecord> list;
	private LayoutInflater inflater; // 视图容器

	private final class ViewHolder {
		TextView soltaren_yuemingxi_name;

		TextView soltaren_yuemingxi_time;

		TextView soltaren_yuemingxi_jine;
		LinearLayout soltaren_yuemingxi_layout;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are bound before setData runs.
		return list == null ? 0 : list.size();
	}

	@Override
	public TradeRecord getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public BalanceDetailAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a freshly inflated row does the findViewById lookups; a recycled row gets its
		// holder back from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.balance_detail_item, null);
			holder.soltaren_yuemingxi_name = (TextView) convertView
					.findViewById(R.id.soltaren_yuemingxi_name);
			holder.soltaren_yuemingxi_time = (TextView) convertView
					.findViewById(R.id.soltaren_yuemingxi_time);
			holder.soltaren_yuemingxi_jine = (TextView) convertView
					.findViewById(R.id.soltaren_yuemingxi_jine);
			holder.soltaren_yuemingxi_layout = (LinearLayout) convertView
					.findViewById(R.id.soltaren_yuemingxi_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final TradeRecord item = list.get(position);

		// Odd positions get shabigray and even ones white, e.g. position 3 gives 3 % 2 = 1 and is
		// shaded. Both branches set a colour, so a recycled row never keeps the other stripe.
		if (position % 2 > 0) {
			holder.soltaren_yuemingxi_layout.setBackgroundColor(mContext
					.getResources().getColor(R.color.shabigray));
		} else {
			holder.soltaren_yuemingxi_layout.setBackgroundColor(mContext
					.getResources().getColor(R.color.white));
		}

		// The trade type must be decimal text, or parseInt throws NumberFormatException. Amounts
		// are integer-divided by 100, so a trade_money of "1550" shows 15. Types 1001, 1004 and
		// 1005 get a plus sign and 1002 and 1003 a minus sign, full-width for all but 1001.
		switch (Integer.parseInt(list.get(position).getTrade_type())) {
		case 1001:

			holder.soltaren_yuemingxi_name.setText("充值");
			holder.soltaren_yuemingxi_jine.setText("+"
					+ (Integer.parseInt(item.getTrade_money()) / 100) + "元");
			break;
		case 1002:
			holder.soltaren_yuemingxi_name.setText("消费");
			holder.soltaren_yuemingxi_jine.setText("－"
					+ (Integer.parseInt(item.getTrade_money()) / 100) + "元");
			break;
		case 1003:
			holder.soltaren_yuemingxi_name.setText("提现");
			holder.soltaren_yuemingxi_jine.setText("－"
					+ (Integer.parseInt(item.getTrade_money()) / 100) + "元");
			break;
		case 1004:
			holder.soltaren_yuemingxi_name.setText("洗车收入");
			holder.soltaren_yuemingxi_jine.setText("＋"
					+ (Integer.parseInt(item.getTrade_money()) / 100) + "元");
			break;
		case 1005:
			holder.soltaren_yuemingxi_name.setText("赠送");
			holder.soltaren_yuemingxi_jine.setText("＋"
					+ (Integer.parseInt(item.getTrade_money()) / 100) + "元");
			break;
		}

		holder.soltaren_yuemingxi_time.setText(item.getPay_time());
		return convertView;
	}

	/**
	 * Keeps the caller's list reference and does not redraw; the caller must call
	 * notifyDataSetChanged.
	 */
	public void setData(List<TradeRecord> tradeRecords) {
		this.list = tradeRecords;
	}
}
