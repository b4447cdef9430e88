/*
 * Renders orders as list rows, and a row's button opens that order's detail screen. setData stores
 * the list. getView reuses or inflates an order_item row and fills in the group id, appointment
 * time, park location and plate number. It also sets a coloured state label from the numeric order
 * state and attaches a click listener to the button. The listener starts OrderDetailActivity and
 * then finishes the hosting context, so the adapter must be built with an Activity.
 */
package com.soltaren.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltaren.R;
import com.soltaren.activity.OrderDetailActivity;
import com.soltaren.bean.OrderItem;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private Context mContext; // 运行上下文
	private List<OrderItem> list;
	private LayoutInflater inflater; // 视图容器

	private final class ViewHolder {
		TextView order_item_state;
		TextView order_item_yuyue_time;
		TextView order_item_yuyue;
		TextView order_item_yuyue_carno;
		TextView order_item_employe_num;
		TextView order_item_btn;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public OrderItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public OrderAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_item, null);
			holder.order_item_state = (TextView) convertView
					.findViewById(R.id.order_item_state);
			holder.order_item_yuyue_time = (TextView) convertView
					.findViewById(R.id.order_item_yuyue_time);
			holder.order_item_yuyue = (TextView) convertView
					.findViewById(R.id.order_item_yuyue);
			holder.order_item_yuyue_carno = (TextView) convertView
					.findViewById(R.id.order_item_yuyue_carno);
			holder.order_item_employe_num = (TextView) convertView
					.findViewById(R.id.order_item_employe_num);
			holder.order_item_btn = (TextView) convertView
					.findViewById(R.id.order_item_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Read once per bind; the listener below captures this order, so the state checked on
		// click is the one the row was bound with.
		final OrderItem order = getItem(position);
		// The group id follows a fixed prefix, and a null id prints as the text null.
		holder.order_item_employe_num.setText("小组编号:" + order.getGroupId());

		// A new listener replaces the one left by an earlier bind of this recycled view, so a
		// click acts on the row now shown.
		holder.order_item_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1001 :已下单 1002:已付款 1003:已接单 1004:正在洗车 1005:洗车完成 1006:完成
				if (Integer.parseInt(order.getOrderState()) == 1001
						|| Integer.parseInt(order.getOrderState()) == 1002
						|| Integer.parseInt(order.getOrderState()) == 1003
						|| Integer.parseInt(order.getOrderState()) == 1004
						|| Integer.parseInt(order.getOrderState()) == 1005) {
					// Only states 1001 through 1005 open the detail screen. The order is passed
					// under the "order" extra key.
					Intent intent = new Intent(mContext,
							OrderDetailActivity.class);
					// The list is read at click time, so after setData the same position may refer
					// to another order.
					intent.putExtra("order", list.get(position));
					// The detail screen is started before the current screen is finished. The cast
					// in the next line throws ClassCastException if the adapter was given a
					// context that is not an Activity.
					mContext.startActivity(intent);
					((Activity) mContext).finish();
				} else if (Integer.parseInt(order.getOrderState()) == 1006) {

				}
			}

		});

		// The state must parse as an integer. 1001 is shown green, 1002 goldText, and 1003 through
		// 1012 red. Each case sets both text and colour, so a recycled label takes this order's
		// values.
		switch (Integer.parseInt(order.getOrderState())) {
		case 1001:
			holder.order_item_state.setText("已下单");
			holder.order_item_state.setTextColor(mContext.getResources().getColor(
					R.color.green));
			break;
		case 1002:
			holder.order_item_state.setText("已付款");
			holder.order_item_state.setTextColor(mContext.getResources().getColor(
					R.color.goldText));
			break;
		case 1003:
			holder.order_item_state.setText("已接单");
			holder.order_item_state.setTextColor(mContext.getResources().getColor(R.color.red));
			break;
		case 1004:
			holder.order_item_state.setText("正在洗车");
			holder.order_item_state.setTextColor(mContext.getResources().getColor(R.color.red));
			break;
		case 1005:
			holder.order_item_state.setText("洗车完成");
			holder.order_item_state.setTextColor(mContext.getResources().getColor(R.color.red));
			break;
		case 1006:
			holder.order_item_state.setText("已完成");
			holder.order_item_state.setTextColor(mContext.getResources().getColor(R.color.red));
			break;
		case 1007:
			holder.order_item_state.setText("申请退款");
			holder.order_item_state.setTextColor(mContext.getResources().getColor(R.color.red));
			break;
		case 1008:
			holder.order_item_state.setText("退款处理中");
			holder.order_item_state.setTextColor(mContext.getResources().getColor(R.color.red));
			break;
		case 1009:
			holder.order_item_state.setText("已退款");
			holder.order_item_state.setTextColor(mContext.getResources().getColor(R.color.red));
			break;
		case 1010:
			holder.order_item_state.setText("已申请退单");
			holder.order_item_state.setTextColor(mContext.getResources().getColor(R.color.red));
			break;
		case 1011:
			holder.order_item_state.setText("已退单");
			holder.order_item_state.setTextColor(mContext.getResources().getColor(R.color.red));
			break;
		case 1012:
			holder.order_item_state.setText("退单审核不通过");
			holder.order_item_state.setTextColor(mContext.getResources().getColor(R.color.red));
			break;
		}

		holder.order_item_yuyue_time.setText(order.getAppointTime());
		holder.order_item_yuyue.setText(order.getParkLocal());
		holder.order_item_yuyue_carno.setText(order.getCarPlateNo());
		return convertView;
	}

	/**
	 * Stores the list reference without copying. The click listener reads it at click time, so
	 * replacing it changes what a bound row's button opens.
	 */
	public void setData(List<OrderItem> list) {
		this.list = list;
	}
}
