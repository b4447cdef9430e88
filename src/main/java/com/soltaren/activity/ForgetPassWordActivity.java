/*
 * Resets a password through SMS verification. The get-code button asks SMSSDK to text a code and
 * starts a countdown on the button. The next button validates the password fields and submits the
 * typed code. SMSSDK results arrive through an EventHandler that forwards them as Messages to
 * handler on the main thread. There a confirmed code triggers the washcar_editPassword request in
 * the Base64-and-MD5 envelope. A Timer thread only decrements time, and timeHandler updates the
 * button.
 */
package com.soltaren.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener {
	private EditText regist_password_et, regist_phone_et, regist_checknumber_et, regist_repassword_et;
	private Button Re_next_btn, regist_getchecknumber_btn;
	/**
	 * Seconds the get-code button stays disabled; time is reset to this on every code request.
	 */
	private static final int RETRY_INTERVAL = 60;
	/**
	 * Null until the first submit on the next button, which is why every dismiss checks for null:
	 * a failed get-code event can arrive before any dialog exists.
	 */
	private Dialog pd;
	private int time = RETRY_INTERVAL;
	private Timer timer = new Timer();

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			// Any result other than RESULT_COMPLETE treats obj as a Throwable and reports a code
			// error, whether a code request or a code submission failed.
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					
					AsyncHttpClient client = new AsyncHttpClient();
					// Reached only after SMSSDK confirms the submitted code; the phone and the new
					// password are re-read from the fields at this point.
					String url = "http://" + Constants.URL + "/service/washcar_editPassword.action";
					JSONObject reqParam = new JSONObject();
					try {
						reqParam.put("phone",regist_phone_et.getText().toString().trim());
						reqParam.put("tokenId", Constants.TOKENID);
						JSONObject param = new JSONObject();
						param.put("password", regist_password_et.getText().toString().trim());
						reqParam.put("param", param);
						reqParam.put("osName", "android");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("reqParam", new String(Base64.encode(reqParam.toString().getBytes(), Base64.DEFAULT)));
					params.put("sign",MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString().getBytes(),Base64.DEFAULT))));
					client.post(url, params, new AsyncHttpResponseHandler() {
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							if(pd != null){
								pd.dismiss();
							}
							Toast.makeText(ForgetPassWordActivity.this, "修改密码失败", 1000).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if(pd != null){
								pd.dismiss();
							}
							String response = new String(responseBody);
							LogHelper.e(response);
							try {
								String responInfo = new JSONObject(response)
										.getString("responInfo");
								LogHelper.e(MD5
										.MD5EncodeUTF8(responInfo));
								JSONObject resp = new JSONObject(new String(
										Base64.decode(responInfo,
												Base64.DEFAULT)));
								LogHelper.e(resp.getString("errorMsg"));
								// Success is recognised only by errorCode "551001"; any other code
								// toasts the server's errorMsg and keeps the screen open.
								if (!"551001".equals(resp.getString("errorCode"))) {
									Toast.makeText(ForgetPassWordActivity.this, resp.getString("errorMsg"), 1000).show();
									return;
								}
								Toast.makeText(ForgetPassWordActivity.this, "修改密码成功", 1000).show();
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ForgetPassWordActivity.this, "修改密码失败", 1000).show();
							}
						}
					});
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
				}
				
			} else {
				((Throwable) data).printStackTrace();
				Toast.makeText(getApplicationContext(), "验证码错误", 1000).show();
				if(pd != null){
					pd.dismiss();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCenterView(R.layout.activity_reupdatepassword);

		regist_password_et = (EditText) findViewById(R.id.regist_password_et);
		regist_repassword_et = (EditText) findViewById(R.id.regist_repassword_et);
		regist_phone_et = (EditText) findViewById(R.id.regist_phone_et);
		regist_checknumber_et = (EditText) findViewById(R.id.regist_checknumber_et);
		regist_getchecknumber_btn = (Button) findViewById(R.id.regist_getchecknumber_btn);

		Re_next_btn = (Button) findViewById(R.id.Re_next_btn);
		setTopText("忘记密码");
		// 创建EventHandler对象
		EventHandler eventHandler = new EventHandler() {
			// Copies event, result and data into a Message so that handler, created on the main
			// thread, handles them there and can touch views.
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};

		// 注册监听器
		SMSSDK.registerEventHandler(eventHandler);

		regist_getchecknumber_btn.setOnClickListener(this);
		Re_next_btn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every registered SMSSDK handler, not only this screen's, and stops any running
		// countdown.
		SMSSDK.unregisterAllEventHandler();
		timer.cancel();
	}

	@Override
	public void onClick(View v) {

		if (v == Re_next_btn) {
			// 重置密码
			if (regist_password_et.getText().toString()
					.equals(regist_repassword_et.getText().toString())) {
				// The checks run in order: matching passwords, then a non-empty code with a
				// trimmed password of at least six characters; the else branch tells which of
				// those two failed.
				if (!(regist_checknumber_et.getText().toString().equals("")) && regist_password_et.getText().toString().trim().length()>=6) {
					String verificationCode = regist_checknumber_et.getText()
							.toString().trim();
					if (!TextUtils.isEmpty(verificationCode)) {
						pd = CommonDialog.ProgressDialog(this);
						if(pd != null){
							pd.show();
						}
						SMSSDK.submitVerificationCode("86",
								regist_phone_et.getText().toString(),
								verificationCode);
					}
				} else {
					if(regist_password_et.getText().toString().trim().length()>=6){
						Toast.makeText(this,
								"验证码不能为空", 1000).show();
					}else{
						Toast.makeText(this,
								"密码过短，请输入大于6位的密码", 1000).show();
					}
				}
			} else {
				Toast.makeText(this,
						"密码输入不一致", 1000).show();
			}
		} else if (v == regist_getchecknumber_btn) {
			if (!TextUtils.isEmpty(regist_phone_et.getText().toString())
					&& isCellphoneNumber(regist_phone_et.getText().toString())) {
				SMSSDK.getVerificationCode("86", regist_phone_et.getText()
						.toString());
				// 已取消的Timer和已调度的TimerTask都不能复用，每次倒计时重新创建
				timer.cancel();
				timer = new Timer();
				time = RETRY_INTERVAL;
				// Each tick runs the shared task field through a fresh wrapper, so only the new
				// wrapper is scheduled on the new Timer.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						task.run();
					}
				}, 1000, 1000); // 1s后启动任务，每1s执行一次
				regist_getchecknumber_btn.setEnabled(false);
			} else {
				Toast.makeText(this, "请输入正确的手机号码",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Matches the normalised number against 11 digits starting 13, 14, 15 (not 154), 17, 18 or 19;
	 * e.g. "139-0000-0000" becomes "13900000000" and matches.
	 */
	private boolean isCellphoneNumber(String number) {
		String cellphoneNumber = getCellphoneNumber(number);
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(cellphoneNumber);
		return matcher.matches();
	}

	private String getCellphoneNumber(String number) {
		String result = number.replaceAll("\\-", "");
		// A 13-character number starting with 86 loses that prefix, e.g. "8613900000000" becomes
		// "13900000000". A 16-character number with one of the three listed 5-digit prefixes loses
		// those five. Anything else only has its hyphens removed.
		if (result.length() == 13 && result.startsWith("86")) {
			result = result.substring(2, result.length());
		} else if (result.length() == 16
				&& (result.startsWith("10193") || result.startsWith("12593") || result
						.startsWith("11808"))) {
			result = result.substring(5, result.length());
		}
		return result;
	}

	TimerTask task = new TimerTask() {

		@Override
		public void run() { // handle时间操作
			// Runs on the Timer thread, so it only changes time and leaves all view work to
			// timeHandler through a what=1 message.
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
				// At zero the Timer is cancelled and the button is re-enabled with its original
				// label, replacing the "0秒" text set just above.
				if (time < 1) {
					timer.cancel();
					regist_getchecknumber_btn.setEnabled(true);
					regist_getchecknumber_btn.setText("获取验证码");
				}
				break;
			}
		};
	};
}
