package com.soltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.soltaren.R;
import com.soltaren.activity.CarItemTypeActivity;
import com.soltaren.bean.CarType;

import java.util.List;

/**
 * 选择汽车品牌弹窗：点中的品牌名交给ActivityRequestCall，再打开该品牌的车系列表
 */
public class ChooseShareWindow implements AdapterView.OnItemClickListener {
	private View view;
	private PopupWindow chooseShareWindow;
	private ListView choose_share_list;
	private Context context;
	private String[] names;
	private List<CarType> carTypes;
	private ActivityRequestCall activityRequestCall;

	/**
	 * 选中品牌后的回调
	 */
	public interface ActivityRequestCall {
		public void ActivityRequest(String str);
	}

	/**
	 * names[i] is the brand name of carTypes.get(i).
	 */
	public ChooseShareWindow(Context context, String[] names, List<CarType> carTypes) {
		this.context = context;
		this.names = names;
		this.carTypes = carTypes;
		init();
	}

	public void setActivityRequestCall(ActivityRequestCall activityRequestCall) {
		this.activityRequestCall = activityRequestCall;
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.choose_share_window, null);

		choose_share_list = (ListView) view.findViewById(R.id.choose_share_list);
		choose_share_list.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, names));
		choose_share_list.setOnItemClickListener(this);

		chooseShareWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		chooseShareWindow.setFocusable(true);
		chooseShareWindow.setAnimationStyle(R.style.AnimBottom);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		closeChooseShareWindow();
		activityRequestCall.ActivityRequest(names[position]);
		// 车系列表选中后以结果码22返回
		Intent intent = new Intent(context, CarItemTypeActivity.class);
		intent.putExtra("brandId", carTypes.get(position).getBrandId());
		((Activity) context).startActivityForResult(intent, 22);
	}

	public void showChooseShareWindow(View v) {
		if (chooseShareWindow != null) {
			chooseShareWindow.showAsDropDown(v, -1, -1);
		}
	}

	public boolean isShowing() {
		return chooseShareWindow.isShowing();
	}

	public void closeChooseShareWindow() {
		if (chooseShareWindow.isShowing()) {
			chooseShareWindow.dismiss();
		}
	}
}
