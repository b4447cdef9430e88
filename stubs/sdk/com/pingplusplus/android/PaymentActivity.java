/*
 * Stand-in for the payment SDK's PaymentActivity (com.pingplusplus.android), which can't be had here.
 * Billing is not rebuilt: the activity reads the charge it is handed (extra EXTRA_CHARGE, the charge
 * JSON the app's server made), writes it to the log (tag "PaymentActivity") and ends at once with
 * RESULT_OK and extra "pay_result" = "fail": nothing was paid.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PaymentActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	/**
	 * For tests only; no app code sets it. When not null, the payment answers this "pay_result"
	 * (e.g. "success") instead of "fail". A test sets it before the payment and sets it back to null.
	 */
	public static String answerForTests;

	private static final String TAG = "PaymentActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		Log.i(TAG, "支付请求: " + charge);
		String payResult = answerForTests != null ? answerForTests : "fail";
		Log.i(TAG, "支付结果: " + payResult);
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		setResult(RESULT_OK, data);
		finish();
	}
}
