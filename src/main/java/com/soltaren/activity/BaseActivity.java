/*
 * Base screen that every other screen extends. onCreate registers the activity with AppManager,
 * sets the shared frame, finds the top bar and the centre container, then runs the subclass hooks
 * initUI, receiveDataFromPrevious, initData and initListener in that order. Subclasses put their
 * own layout into the centre with setCenterView from initUI. Screens pass data forward with
 * startToNextActivity, which packs DataPacket objects into an intent extra that the next screen's
 * onCreate unpacks. onDestroy removes the activity from AppManager again.
 */
package com.soltaren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltaren.R;
import com.soltaren.model.DataPacket;
import com.soltaren.utils.AppManager;
import com.soltaren.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 所有界面的基类：顶部栏（返回、标题、右侧按钮）和中间的内容。
 * onCreate 依次调用 initUI()、receiveDataFromPrevious()（仅当上一个界面用 startToNextActivity 传了数据）、
 * initData()、initListener()，都在子类 onCreate 中 super.onCreate 之后的代码之前。
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * The intent extra under which startToNextActivity puts its DataPacket list.
	 */
	public static final String DATA_PACKETS = "dataPackets";
	/**
	 * A second back press within this time leaves the app.
	 */
	private static final long EXIT_INTERVAL = 2000;

	protected RelativeLayout layout_top;
	protected Button btn_right;
	private Button btn_back;
	private TextView tv_title;
	private FrameLayout layout_center;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always toasts.
	 */
	private long exitTime = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_base);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		btn_back = (Button) findViewById(R.id.bt_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_right = (Button) findViewById(R.id.bt_right);
		layout_center = (FrameLayout) findViewById(R.id.layout_center);
		btn_right.setVisibility(View.GONE);
		// The top back button goes through onBackPressed, so a subclass override of onBackPressed
		// also decides what this button does.
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		initUI();
		// startToNextActivity stores an ArrayList under this key, and the cast below relies on
		// that.
		Serializable dataLists = getIntent().getSerializableExtra(DATA_PACKETS);
		if (dataLists != null) {
			receiveDataFromPrevious((ArrayList<DataPacket>) dataLists);
		}
		initData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}

	protected void initUI() {
	}

	protected void initData() {
	}

	protected void initListener() {
	}

	/**
	 * The DataPacket list the previous screen handed over with startToNextActivity, in order.
	 */
	protected void receiveDataFromPrevious(ArrayList<DataPacket> dataLists) {
	}

	/**
	 * 设置中间的内容
	 */
	protected void setCenterView(int layout) {
		// attachToRoot true puts the inflated views inside layout_center, so the subclass's
		// findViewById calls find them right after this call.
		LayoutInflater.from(this).inflate(layout, layout_center, true);
	}

	protected void setTopText(String text) {
		tv_title.setText(text);
	}

	protected void setTopVisable(int visibility) {
		layout_top.setVisibility(visibility);
	}

	protected void setRightButton(String text) {
		btn_right.setText(text);
	}

	protected void setRightButton(int visibility) {
		btn_right.setVisibility(visibility);
	}

	protected void toastPlay(String msg, Context context) {
		ToastUtil.show(context, msg);
	}

	/**
	 * 再按一次退出程序
	 */
	protected void toastPlayForExit() {
		// Example: a press at 10000 ms toasts and stores 10000. A press at 11500 is 1500 apart and
		// exits. A press at 12500 instead toasts again and restarts the window.
		if (System.currentTimeMillis() - exitTime > EXIT_INTERVAL) {
			toastPlay("再按一次退出程序", this);
			exitTime = System.currentTimeMillis();
		} else {
			AppManager.getAppManager().AppExit(this);
		}
	}

	protected void startToNextActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * Opens cls with the packets; its receiveDataFromPrevious gets them as a list in the same order.
	 */
	protected void startToNextActivity(Class<?> cls, DataPacket... dataPackets) {
		Intent intent = new Intent(this, cls);
		// Arrays.asList is copied into a real ArrayList so the receiver's cast succeeds. With no
		// packets the list is empty rather than absent, so receiveDataFromPrevious still runs with
		// an empty list.
		intent.putExtra(DATA_PACKETS, new ArrayList<DataPacket>(Arrays.asList(dataPackets)));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
	}
}
