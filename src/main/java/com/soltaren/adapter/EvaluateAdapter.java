/*
 * Adapter for a group's evaluations. Each row shows the evaluator's phone, a RatingBar set from
 * the score text, and the evaluation text. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package com.soltaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.soltaren.R;
import com.soltaren.bean.OrderEvaluate;

import java.util.List;

/**
 * 小组的用户评价列表，每行显示评价人、评分和评价内容
 */
public class EvaluateAdapter extends BaseAdapter {

	private Context mContext; // 运行上下文
	private List<OrderEvaluate> list;
	private LayoutInflater inflater; // 视图容器

	private final class ViewHolder {
		TextView evaluate_item_phone;
		RatingBar evaluate_item_rating;
		TextView evaluate_item_content;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is built before setData.
		return list == null ? 0 : list.size();
	}

	@Override
	public OrderEvaluate getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public EvaluateAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent. The three views are found once and kept in the holder,
			// so recycled rows skip the lookups.
			convertView = inflater.inflate(R.layout.evaluate_item, null);
			holder.evaluate_item_phone = (TextView) convertView
					.findViewById(R.id.evaluate_item_phone);
			holder.evaluate_item_rating = (RatingBar) convertView
					.findViewById(R.id.evaluate_item_rating);
			holder.evaluate_item_content = (TextView) convertView
					.findViewById(R.id.evaluate_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OrderEvaluate item = list.get(position);
		holder.evaluate_item_phone.setText(item.getUserPhone());
		// The score is text and is parsed on every bind: "4" gives 4.0 stars and "4.5" gives 4.5.
		// A null score throws NullPointerException and a non-numeric one throws
		// NumberFormatException.
		holder.evaluate_item_rating.setRating(Float.parseFloat(item.getScore()));
		holder.evaluate_item_content.setText(item.getEvaContent());
		return convertView;
	}

	/**
	 * Keeps the given list by reference. The caller must call notifyDataSetChanged after changing it.
	 */
	public void setData(List<OrderEvaluate> orderEvaluates) {
		this.list = orderEvaluates;
	}
}
