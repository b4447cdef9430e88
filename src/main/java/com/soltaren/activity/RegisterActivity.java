/*
 * Runs phone-number registration in three stages: an eleven-character phone entry triggers a
 * server check, the get-code button asks the SMS SDK to send a code and starts a 60-second button
 * countdown, and the next button validates the passwords and submits the code to the SDK. The
 * SDK's result comes back through the EventHandler into handler, and only a completed code
 * submission sends the register request. Every server call encodes its JSON request as Base64 and
 * signs that Base64 text with MD5. Every reply carries a Base64 responInfo field that decodes to
 * JSON holding errorCode and errorMsg.
 */
package com.soltaren.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CommonDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soltaren.R;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	// 登录密码
	private EditText regist_password_et;
	/**
	 * Confirmation entry; it must equal regist_password_et exactly, without trimming, before the
	 * code is submitted.
	 */
	private EditText regist_repassword_et;
	/**
	 * Holds the SMS code, which onClick trims and passes to SMSSDK.submitVerificationCode.
	 */
	private EditText regist_checknumber_et;
	// 获取验证码
	private Button regist_getchecknumber_btn;
	// 下一步
	private Button regist_next_btn;
	// 手机号码
	private EditText regist_phone_et;

	// 60秒时间
	private static final int RETRY_INTERVAL = 60;
	/**
	 * Seconds left in the countdown. The timer thread decrements it through task, timeHandler
	 * reads it on the main thread, and each code request resets it to RETRY_INTERVAL.
	 */
	private int time = RETRY_INTERVAL;
	/**
	 * Progress dialog shown while a code submission and the register request are in flight.
	 * CommonDialog may leave it null, so every use checks it first.
	 */
	private Dialog pd;
	/**
	 * Replaced with a fresh Timer on each code request because a cancelled Timer cannot schedule
	 * again; onDestroy cancels whichever one is current.
	 */
	private Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCenterView(R.layout.activity_registerinformation);
		regist_password_et = (EditText) findViewById(R.id.regist_password_et);
		regist_repassword_et = ((EditText) findViewById(R.id.regist_repassword_et));
		regist_checknumber_et = ((EditText) findViewById(R.id.regist_checknumber_et));
		regist_getchecknumber_btn = ((Button) findViewById(R.id.regist_getchecknumber_btn));
		regist_next_btn = ((Button) findViewById(R.id.regist_next_btn));
		regist_phone_et = (EditText) findViewById(R.id.regist_phone_et);

		// Checks the number with the server as soon as the field holds exactly 11 characters. The
		// check runs on every edit that leaves 11 characters, including retyping the same number.
		regist_phone_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (regist_phone_et.getText().toString().length() == 11) {
					AsyncHttpClient client = new AsyncHttpClient();
					String url = "http://" + Constants.URL + "/service/washcar_checkPhone.action";
					JSONObject reqParam = new JSONObject();
					try {
						reqParam.put("phone", regist_phone_et.getText()
								.toString().trim());
						reqParam.put("osName", "android");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					// The request body is the JSON text Base64-encoded with DEFAULT flags, and
					// sign is the MD5 of that same Base64 string, so both must be built from
					// identical text.
					params.put("reqParam", new String(Base64.encode(reqParam
							.toString().getBytes(), Base64.DEFAULT)));
					params.put("sign", MD5.MD5EncodeUTF8(new String(Base64
							.encode(reqParam.toString().getBytes(),
									Base64.DEFAULT))));
					client.post(url, params, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (pd != null) {
								pd.dismiss();
							}
							Toast.makeText(RegisterActivity.this, "手机号码已被注册，请重新输入手机号码",
									1000).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String json = new String(responseBody);
							LogHelper.e(json);
							try {
								// The outer JSON carries a Base64 responInfo; decoding it gives
								// the JSON that holds errorCode and errorMsg.
								JSONObject jsonObject = new JSONObject(json);
								String response = jsonObject
										.getString("responInfo");
								LogHelper.e(MD5.MD5EncodeUTF8(response));
								jsonObject = new JSONObject(new String(Base64
										.decode(response, Base64.DEFAULT)));
								String errorMsg = jsonObject
										.getString("errorMsg");
								LogHelper.e(errorMsg);
								// Only errorCode 551001 stays silent here; any other code shows
								// the server's errorMsg.
								if (!"551001".equals(jsonObject.getString("errorCode"))) {
									Toast.makeText(RegisterActivity.this, errorMsg, 1000).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						};
					});
					if (pd != null) {
						pd.dismiss();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// 输入的内容变化的监听

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 输入的内容变化的监听

			}
		});
		setTopText("注册");
		// Repacks each SDK event as event in arg1, result in arg2 and data in obj, and sends it to
		// handler so the UI work runs on the thread that created handler.
		EventHandler eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}

		};
		SMSSDK.registerEventHandler(eh); // 注册短信回调
		regist_getchecknumber_btn.setOnClickListener(this);
		regist_next_btn.setOnClickListener(this);
	}

	// 关闭资源
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering the SDK callbacks and cancelling the timer keep later events and countdown
		// ticks from touching this activity's views after it is gone.
		SMSSDK.unregisterAllEventHandler();
		timer.cancel();
	}

	// 短信的回调处理
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					AsyncHttpClient client = new AsyncHttpClient();
					// The register request sends the trimmed phone at top level and the trimmed
					// password nested under param.
					String url = "http://" + Constants.URL + "/service/washcar_userRegister.action";
					JSONObject reqParam = new JSONObject();
					try {
						reqParam.put("phone", regist_phone_et.getText()
								.toString().trim());
						JSONObject param = new JSONObject();
						param.put("password", regist_password_et.getText()
								.toString().trim());
						reqParam.put("param", param);
						reqParam.put("osName", "android");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("reqParam", new String(Base64.encode(reqParam
							.toString().getBytes(), Base64.DEFAULT)));
					params.put("sign", MD5.MD5EncodeUTF8(new String(Base64
							.encode(reqParam.toString().getBytes(),
									Base64.DEFAULT))));
					client.post(url, params, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (pd != null) {
								pd.dismiss();
							}
							Toast.makeText(RegisterActivity.this, "注册失败",
									1000).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (pd != null) {
								pd.dismiss();
							}
							String json = new String(responseBody);
							LogHelper.e(json);
							try {
								JSONObject jsonObject = new JSONObject(json);
								String response = jsonObject
										.getString("responInfo");
								LogHelper.e(MD5.MD5EncodeUTF8(response));
								jsonObject = new JSONObject(new String(Base64
										.decode(response, Base64.DEFAULT)));
								String errorMsg = jsonObject
										.getString("errorMsg");
								LogHelper.e(errorMsg);
								// On 551001 the code shows success and finishes. Any other
								// errorCode shows errorMsg and keeps the screen open, so the user
								// can retry. A reply that fails to parse is reported as a failed
								// registration.
								if (!"551001".equals(jsonObject.getString("errorCode"))) {
									Toast.makeText(RegisterActivity.this, errorMsg,
											1000).show();
									return;
								}
								Toast.makeText(RegisterActivity.this, "注册成功",
										1000).show();
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(RegisterActivity.this, "注册失败",
										1000).show();
							}
						};
					});

				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
					Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
				}
			} else {
				((Throwable) data).printStackTrace();
				Toast.makeText(getApplicationContext(), "验证码错误", 1000).show();
				if (pd != null) {
					pd.dismiss();
				}
			}
		};
	};

	// 监听按钮的点击事件
	@Override
	public void onClick(View view) {
		if (view == regist_getchecknumber_btn) {// 获取验证码按钮监听

			// The number must pass isCellphoneNumber, which accepts dashed or prefixed forms. The
			// raw text, dashes included, is still what goes to the SDK with country code 86.
			if (!TextUtils.isEmpty(regist_phone_et.getText().toString())
					&& isCellphoneNumber(regist_phone_et.getText().toString())) {
				SMSSDK.getVerificationCode("86", regist_phone_et.getText()
						.toString());
				// 已取消的Timer和已调度的TimerTask都不能复用，每次倒计时重新创建
				timer.cancel();
				timer = new Timer();
				time = RETRY_INTERVAL;
				// A TimerTask may be scheduled only once, so each countdown wraps the shared task
				// in a new TimerTask. The first tick comes after one second and then every second,
				// so the button first shows 59秒.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						task.run();
					}
				}, 1000, 1000);
				// The button stays disabled until timeHandler sees time drop below 1.
				regist_getchecknumber_btn.setEnabled(false);
			} else {

				Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG)
						.show();
			}

		} else if (view == regist_next_btn) {
			// Check order matters: mismatched passwords are reported first, then a trimmed
			// password under 6 characters, then an empty code. For example, a blank code with a
			// 4-character password yields the too-short message, not the empty-code one.
			if (regist_password_et
					.getText()
					.toString()
					.equals(regist_repassword_et.getText().toString())) {
				if (!regist_checknumber_et.getText().toString().equals("")
						&& regist_password_et.getText().toString().trim().length() >= 6) {
					String verificationCode = regist_checknumber_et.getText().toString()
							.trim();
					if (!TextUtils.isEmpty(verificationCode)) {
						// The dialog stays up until handler reports the SDK result or the register
						// request finishes.
						pd = CommonDialog.ProgressDialog(this);
						if (pd != null) {
							pd.show();
						}
						// Submitting the code starts registration only indirectly: the server
						// request is sent from handler after the SDK reports
						// EVENT_SUBMIT_VERIFICATION_CODE complete.
						SMSSDK.submitVerificationCode("86", regist_phone_et
								.getText().toString(), verificationCode);
					}
				}else if(regist_password_et.getText().toString().trim().length()<6){
					Toast.makeText(RegisterActivity.this, "密码过短，请输入大于等于6位的密码",
							1000).show();
				}
				else {
					Toast.makeText(RegisterActivity.this, "验证码不能为空",
							1000).show();
				}
			} else {
				Toast.makeText(RegisterActivity.this, "密码输入不一致",
						1000).show();
			}
		}
	}

	/**
	 * Runs on the Timer's thread, so it only decrements time and posts what=1 to timeHandler
	 * rather than touching views.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			time--;
			Message message = new Message();
			message.what = 1;
			timeHandler.sendMessage(message);
		}
	};
	final Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				regist_getchecknumber_btn.setText(time + "秒");
				// On the tick that brings time to 0, the label is set to 0秒 and then immediately
				// restored, so the user sees 1秒 change straight back to the get-code text while
				// the timer stops.
				if (time < 1) {
					timer.cancel();
					regist_getchecknumber_btn.setEnabled(true);
					regist_getchecknumber_btn.setText("获取验证码");
					break;
				}
				break;
			}
		}
	};

	/**
	 * Strips the number with getCellphoneNumber, then requires exactly 11 digits starting with 13,
	 * 14, 15 (third digit not 4), 17, 18 or 19. For example, 138-1234-5678 becomes 13812345678 and
	 * matches, while 15412345678 fails.
	 */
	private boolean isCellphoneNumber(final String number) {
		final String cellPhoneNumber = getCellphoneNumber(number);
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(cellPhoneNumber);
		return m.matches();
	}

	/**
	 * Removes every dash, then drops a leading 86 from a 13-character result, or one of the listed
	 * five-digit prefixes from a 16-character result. For example, 8613812345678 becomes
	 * 13812345678. Other lengths pass through unchanged.
	 */
	private String getCellphoneNumber(final String number) {
		String result = number.replaceAll("\\-", "");
		if (result.length() == 13 && result.startsWith("86"))
			result = result.substring(2, result.length());
		else if (result.length() == 16
				&& (result.startsWith("10193") || result.startsWith("12593") || result
						.startsWith("11808")))
			result = result.substring(5, result.length());
		return result;
	}
}
