/*
 * First step of registration: it collects the phone number, verification code, password and
 * invitation code. GetCodeClick checks the phone number and asks Domain/verify_code to send a
 * code. NextClick checks the fields in order and, only when all pass, calls verify, which posts
 * the invitation code to User/verify_number. When the server answers with code "1", the four field
 * values go to RegisterNextActivity as extras and this page finishes. Any other code shows the
 * server's msg.
 */
package com.lorlania.moneypulse.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.TextUtil;
import com.lorlania.moneypulse.R;

import java.util.HashMap;

import org.json.JSONObject;

/*
 * 注册页面
 * 
 */
public class RegisterActivity extends BaseActivityWithSwipe {

	private EditText register_phone;// 手机号
	private EditText register_code;// 验证码
	private EditText register_password;// 密码
	private EditText register_invite;// 邀请码

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setTitle("注册");
		register_phone = (EditText) viewId(R.id.register_phone);
		register_code = (EditText) viewId(R.id.register_code);
		register_password = (EditText) viewId(R.id.register_password);
		register_invite = (EditText) viewId(R.id.register_invite);

	}

	@Override
	public void regUIEvent() {

	}

	@Override
	public int getLayout() {
		return R.layout.activity_register;
	}

	/**
	 * The checks run in order, and the first one that fails shows its toast and stops. Password
	 * length is inclusive at both ends: 5 characters gives the 6-to-12 message, while 6 or 12 go
	 * on to verify. The invitation code is not checked here.
	 */
	public void NextClick(View v) {
		if (getEditTextString(register_phone).isEmpty()) {
			toastShort("请输入手机号");
		} else if (!TextUtil.isMobileNumber(getEditTextString(register_phone))) {
			toastShort("请输入规范的手机号");
		} else if (getEditTextString(register_code).isEmpty()) {
			toastShort("请输入验证码");
		}
		else if (getEditTextString(register_password).isEmpty()) {
			toastShort("请输入密码");
		} else if (getEditTextString(register_password).length() >= 6
				&& getEditTextString(register_password).length() <= 12) {

			verify();
		} else {
			toastShort("请输入6到12位的密码");
		}
	}

	public void GetCodeClick(View v) {
		getCode();
	}

	/**
	 * 验证码
	 */
	private void getCode() {
		// The map is filled before validation but is sent only when the phone field is not empty
		// and passes TextUtil.isMobileNumber.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", register_phone.getEditableText().toString());
		params.put("isreg", "1");
		// 如果手机号不为空并且规范正确
		if (register_phone.getEditableText().toString().isEmpty()) {
			toastShort("请输入手机号");
		} else if (!TextUtil.isMobileNumber(getEditTextString(register_phone))) {
			toastShort("请输入规范的手机号");
		} else {
			aq.progress(setMessageForProgessDialogAdd("正在获取"))
					.ajax(Application.URL_LOCAL + "Domain/verify_code", params,
							JSONObject.class,
							new AjaxCallback<JSONObject>() {
								public void callback(String url,
										JSONObject object, AjaxStatus status) {
									// A null object means no JSON was parsed from the reply; the
									// user then sees no message.
									if (object == null) {
										return;
									}
									// Both outcomes show the server's msg, so the user sees the
									// same kind of feedback on success and failure.
									if (object.optString("code").equals("1")) {
										toastShort(object.optString("msg"));
									} else {
										toastShort(object.optString("msg"));
									}
								}
							});

		}

	}

	/**
	 * 验证邀请码
	 */
	private void verify() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", register_invite.getEditableText().toString());
		// The token is read from the shared preference store held in Application.pre.
		params.put("token", Application.pre.getStringValue("token"));

		aq.progress(setMessageForProgessDialogAdd("正在获取"))
				.ajax(Application.URL_LOCAL + "User/verify_number", params,
						JSONObject.class, new AjaxCallback<JSONObject>() {
							public void callback(String url, JSONObject object,
									AjaxStatus status) {
								if (object == null) {
									return;
								}
								if (object.optString("code").equals("1")) {
									// The extra keys username, pwd, vcode and intion must match
									// the keys RegisterNextActivity.register reads back. Calling
									// finish afterwards removes this page, so Back from the next
									// step does not return here.
									Intent intent = new Intent(
											RegisterActivity.this,
											RegisterNextActivity.class);
									intent.putExtra("username",
											getEditTextString(register_phone));
									intent.putExtra("pwd",
											getEditTextString(register_password));
									intent.putExtra("vcode",
											getEditTextString(register_code));
									intent.putExtra("intion",
											getEditTextString(register_invite));
									startActivity(intent);
									finish();
								} else {
									toastShort(object.optString("msg"));
								}
							}
						});

	}
}
