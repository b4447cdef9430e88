/*
 * Logs a user in by phone number and SMS verification code, then loads and stores the account
 * balance. Tapping the code button asks SMSSDK to send a code and starts a 60-second countdown
 * driven by a Timer and timeHandler. Tapping next shows a progress dialog and submits the code.
 * SMSSDK results arrive through the EventHandler registered in onCreate and are reposted to
 * handler, which posts the login request when the submission succeeds. A successful login copies
 * user and car fields into Constants and the "soltaren" preferences, then calls getUserBalance,
 * which dismisses the dialog and finishes. Every failure path dismisses the dialog and leaves the
 * screen open.
 */
package com.soltaren.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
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

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soltaren.R;
import com.soltaren.bean.User;
import com.soltaren.utils.Constants;
import com.soltaren.utils.LogHelper;
import com.soltaren.utils.MD5;
import com.soltaren.vo.LoginVO;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity
{

	private EditText regist_checknumber_et,regist_phone_et;
	private Button regist_getchecknumber_btn, regist_next_btn;
	/**
	 * Countdown length in seconds before the code button is enabled again.
	 */
	private static final int RETRY_INTERVAL = 60;
	/**
	 * Progress dialog shown in onClick while the code is checked; it is null until then, hence the
	 * null checks before every dismiss.
	 */
	private Dialog pd;
	/**
	 * Seconds left. It is reset to RETRY_INTERVAL on each code request, decremented on the timer
	 * thread by MyTimerTask and read by timeHandler.
	 */
	private int time = RETRY_INTERVAL;
	/**
	 * Replaced on each code request, because a cancelled java.util.Timer cannot schedule new
	 * tasks.
	 */
	private Timer timer=new Timer();
	private MyTimerTask mTimerTask;

	/**
	 * Receives SMSSDK callbacks reposted by the EventHandler, with arg1 as the event, arg2 as the
	 * result and obj as the payload, and handles them on the thread that created the activity.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
	
			// A complete result for any other event, such as the code request itself, is ignored
			// here.
			if (result == SMSSDK.RESULT_COMPLETE)
			{
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE)// 提交验证码成功
				{
					AsyncHttpClient client = new AsyncHttpClient();
					String url = "http://" + Constants.URL
							+ "/service/washcar_userLogin.action";
					// Request body for the login action; the same Base64 text is sent as reqParam
					// and, hashed with MD5, as sign.
					JSONObject reqParam = new JSONObject();

					try
					{
						reqParam.put("phone", regist_phone_et.getText().toString().trim());
						reqParam.put("tokenId", Constants.TOKENID);

						JSONObject param = new JSONObject();
						reqParam.put("param", param);
						reqParam.put("osName", "android");
						reqParam.put("version", "1.0");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put(
							"reqParam",
							new String(Base64.encode(reqParam.toString()
									.getBytes(), Base64.DEFAULT)));
					params.put(
							"sign",
							MD5.MD5EncodeUTF8(new String(Base64.encode(
									reqParam.toString().getBytes(),
									Base64.DEFAULT))));
					client.post(url, params, new AsyncHttpResponseHandler()
					{
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error)
						{

							if (pd != null)
							{
								pd.dismiss();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody)
						{

							try
							{
								String response = new String(responseBody);

								// The reply wraps its payload as a Base64 string under responInfo,
								// which is decoded back to JSON before Gson maps it onto LoginVO.
								String responInfo = new JSONObject(response)
										.getString("responInfo");
								LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
								JSONObject resp = new JSONObject(new String(
										Base64.decode(responInfo,
												Base64.DEFAULT)));
								Gson gson = new Gson();
								
								LoginVO info = gson.fromJson(resp.toString(), LoginVO.class);
								// On success the values go both to the static Constants fields,
								// for the running app, and to the "soltaren" preferences, for
								// later launches.
								if (info != null && info.isOk())
								{
									SharedPreferences mySharedPreferences = getSharedPreferences(
											"soltaren", Activity.MODE_PRIVATE);
									Constants.userName=info.getRows().getNickname();
									Constants.userFavicon=info.getRows().getUserFavicon();
									Constants.userPhone=regist_phone_et.getText().toString();
									Constants.prefere_code=info.getRows().getPrefere_code();
									SharedPreferences.Editor editor = mySharedPreferences
											.edit();
									editor.putString("userName",
											Constants.userName);
									editor.putString("userFavicon",
											Constants.userFavicon);
									editor.putString("userPhone",
											Constants.userPhone);
									editor.putString("prefere_code",
											Constants.prefere_code);
									editor.commit();
									// Car details come only from the first list entry, and that
									// entry's phone then replaces the typed number in
									// Constants.userPhone. With an empty list, the car fields keep
									// their earlier values.
									if(info.getRows().getList().length>0){
										User user=info.getRows().getList()[0];
										Constants.addDate=user.getAddDate();
										Constants.carColor=user.getCarColor();
										Constants.carDisplacement=user.getCarDisplacement();
										Constants.carModels=user.getCarModels();
										Constants.carPhoto=user.getCarPhoto();
										Constants.carPlateNo=user.getCarPlateNo();
										Constants.carRemark=user.getCarRemark();
										Constants.carVersion=user.getCarVersion();
										Constants.carYear=user.getCarYear();
										Constants.userPhone=user.getPhone();
										Constants.rollCount=user.getRollCount();
										editor.putString("addDate",
												Constants.addDate);
										editor.putString("carColor",
												Constants.carColor);
										editor.putString("carDisplacement",
												Constants.carDisplacement);
										editor.putString("carModels",
												Constants.carModels);
										editor.putString("carPhoto",
												Constants.carPhoto);
										editor.putString("carPlateNo",
												Constants.carPlateNo);
										editor.putString("carRemark",
												Constants.carRemark);
										editor.putString("carVersion",
												Constants.carVersion);
										editor.putString("carYear",
												Constants.carYear);
										editor.putString("rollCount",
												Constants.rollCount);
										editor.commit();
									}
									// The dialog stays open here; getUserBalance dismisses it and
									// finishes the activity.
									getUserBalance();
								}
								else
								{
									if (pd != null)
									{
										pd.dismiss();
									}
									Toast.makeText(LoginActivity.this, "登录失败",
											Toast.LENGTH_LONG).show();
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								if (pd != null)
								{
									pd.dismiss();
								}
							}

						}
					});

				}
			}
			else
			{
				((Throwable) data).printStackTrace();
				// Any result other than complete is treated as a failed check, and data is cast to
				// Throwable only to print its stack trace.
				Toast.makeText(getApplicationContext(), "验证码错误", 1000)
						.show();
				if (pd != null)
				{
					pd.dismiss();
				}
			}
		}

	};

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCenterView(R.layout.activity_login);
		regist_checknumber_et = (EditText) findViewById(R.id.regist_checknumber_et);
		regist_getchecknumber_btn = (Button) findViewById(R.id.regist_getchecknumber_btn);
		regist_next_btn = (Button) findViewById(R.id.regist_next_btn);
		regist_phone_et=(EditText)findViewById(R.id.regist_phone_et);
		setTopText("登录");
		
		// SMSSDK reports through afterEvent; the values are copied into a Message so handler deals
		// with them on its own thread.
		EventHandler eh = new EventHandler()
		{
			@Override
			public void afterEvent(int event, int result, Object data)
			{
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);
		regist_getchecknumber_btn.setOnClickListener(this);
		regist_next_btn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregistering stops SMSSDK from posting into handler after the activity is gone, and
		// cancelling stops the countdown ticks.
		SMSSDK.unregisterAllEventHandler();
		timer.cancel();
	}

	@Override
	public void onClick(View v)
	{
		if (v == regist_getchecknumber_btn)
		{

			// Only the length is checked here: "13812345678" passes, while "+8613812345678" is
			// rejected with a toast.
			if (!TextUtils.isEmpty(regist_phone_et.getText().toString())
					&& regist_phone_et.getText().toString().length() == 11)
			{
				SMSSDK
						.getVerificationCode("86", regist_phone_et.getText()
								.toString());

				// Any running countdown is dropped and time is reset before a fresh Timer ticks
				// once a second after a one-second delay, so a repeated request restarts the count
				// at 60.
				if (null != mTimerTask)
				{
					mTimerTask.cancel();
					mTimerTask = null;
				}
				time = RETRY_INTERVAL;
				mTimerTask = new MyTimerTask();
				timer.cancel();
				timer = new Timer();
				timer.schedule(mTimerTask, 1000, 1000);
				// The button stays disabled until timeHandler sees time drop below 1.
				regist_getchecknumber_btn.setEnabled(false);
			}
			else
			{
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG)
						.show();
			}

		}
		else if (v == regist_next_btn)
		{
			if (!regist_checknumber_et.getText().toString().equals(""))
			{
				String verificationCode = regist_checknumber_et.getText()
						.toString().trim();
				// The raw text was checked for empty above; a code made only of spaces trims to
				// empty here and is ignored without a toast.
				if (!TextUtils.isEmpty(verificationCode))
				{
					// The dialog is created before submitting, so every result path in handler can
					// dismiss it.
					pd = CommonDialog.ProgressDialog(this);
					if (pd != null)
					{
						pd.show();
					}
					SMSSDK.submitVerificationCode("86", regist_phone_et.getText()
							.toString(), verificationCode);

				}

			}
			else
			{
				Toast.makeText(this, "验证码不能为空", 1000).show();
			}
			return;
		}
	}

	/**
	 * Strips separators and listed prefixes with getCellphoneNumber, then requires 11 digits whose
	 * first three fall in the listed ranges; "15" may be followed by any digit except 4. Example:
	 * "86-138-1234-5678" becomes "8613812345678", then "13812345678", which matches.
	 */
	private boolean isCellphoneNumber(String number)
	{
		String cellphoneNumber = getCellphoneNumber(number);
		String regExp = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";

		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(cellphoneNumber);
		return m.matches();
	}

	private String getCellphoneNumber(String number)
	{
		// Removes every hyphen. A 13-character result loses a leading "86", and a 16-character one
		// loses a five-character prefix when it is one of the three listed; other lengths pass
		// through unchanged.
		String result = number.replaceAll("\\-", "");
		if (result.length() == 13 && result.startsWith("86"))
		{
			result = result.substring(2, result.length());
		}
		else if (result.length() == 16
				&& (result.startsWith("10193") || result.startsWith("12593") || result
						.startsWith("11808")))
		{
			result = result.substring(5, result.length());
		}
		return result;
	}
	
	/**
	 * Posts the balance request with the same envelope as the login request, reading the phone
	 * from the input field again.
	 */
	private void getUserBalance(){

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + Constants.URL
				+ "/service/washcar_findAccBalance.action";
		JSONObject reqParam = new JSONObject();

		try
		{
			reqParam.put("phone", regist_phone_et.getText().toString().trim());
			reqParam.put("tokenId", Constants.TOKENID);

			JSONObject param = new JSONObject();
			reqParam.put("param", param);
			reqParam.put("osName", "android");
			reqParam.put("version", "1.0");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put(
				"reqParam",
				new String(Base64.encode(reqParam.toString().getBytes(),
						Base64.DEFAULT)));
		params.put(
				"sign",
				MD5.MD5EncodeUTF8(new String(Base64.encode(reqParam.toString()
						.getBytes(), Base64.DEFAULT))));
		client.post(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error)
			{

				if (pd != null)
				{
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody)
			{

				try
				{
					String response = new String(responseBody);

					String responInfo = new JSONObject(response)
							.getString("responInfo");
					LogHelper.e(MD5.MD5EncodeUTF8(responInfo));
					JSONObject resp = new JSONObject(new String(
							Base64.decode(responInfo,
									Base64.DEFAULT)));
					// The balance is read from rows.accBalance in the decoded reply. A missing key
					// throws JSONException, and the catch only dismisses the dialog.
					Constants.userBalance=resp.getJSONObject("rows").getString("accBalance");
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"soltaren", Activity.MODE_PRIVATE);

					SharedPreferences.Editor editor = mySharedPreferences
							.edit();
					editor.putString("userBalance",
							Constants.userBalance);
					editor.commit();

					if (pd != null)
					{
						pd.dismiss();
					}
					Toast.makeText(LoginActivity.this, "登录成功",
							1000).show();
					// Finishing here is the only way a successful login closes the screen.
					finish();

				}
				catch (JSONException e)
				{
					e.printStackTrace();
					if (pd != null)
					{
						pd.dismiss();
					}
				}

			}
		});
	
	}

	/**
	 * 
	 * 计时器
	 */
	class MyTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Runs on the Timer thread, so no view is touched here; the message hands the new
			// value to timeHandler on the thread that created the activity.
			time--;
			Message message = new Message();
			message.what = 1;
			timeHandler.sendMessage(message);
		}
	}
	
	/**
	 * 计时器Handler
	 */
	final Handler timeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// With time starting at 60, ticks show 59 down to 1. On the 60th tick time is 0,
				// so the timer is cancelled and the button label is restored.
				regist_getchecknumber_btn.setText(time + "秒");

				if (time < 1)
				{
					timer.cancel();
					regist_getchecknumber_btn.setEnabled(true);
					regist_getchecknumber_btn.setText("获取验证码");
				}
				break;

			default:
				break;
			}
		}
	};
}
