/*
 * Changes the account's phone number: getCode checks the new number and requests a verification
 * code, and xgClick sends the stored token, new number and entered code to edit_phone. On reply
 * code "1" it stores the returned data string as xgphone, the key AccountSettingActivity shows on
 * resume, and closes the screen.
 */
package com.lorlania.moneypulse.activity.mine;

import android.os.Message;
import android.util.Log;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.TextUtil;
import com.lorlania.library.view.FilterButton;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.view.ClearEditText;

import java.util.HashMap;

import org.json.JSONObject;

public class EditPhoneActivity extends BaseActivityWithSwipe {
	private ClearEditText bound_phone_number_xg, bound_phone_code_xg;
	/**
	 * Verification-code button, wired to getCode in regUIEvent.
	 */
	private FilterButton bound_xgcode;

	@Override
	public void updateUI(Message msgh) {

	}

	@Override
	public void initUI() {
		setTitleWhite("更换手机号码");
		bound_phone_number_xg = (ClearEditText) viewId(R.id.bound_phone_number_xg);
		bound_xgcode = (FilterButton) viewId(R.id.bound_xgcode);
		bound_phone_code_xg = (ClearEditText) viewId(R.id.bound_phone_code_xg);
	}

	@Override
	public void regUIEvent() {
		bound_xgcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode();
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_edit_phone;
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", getEditTextString(bound_phone_number_xg));
		params.put("isreg", "1");
		// An empty number is reported first, then the format check through
		// TextUtil.isMobileNumber; only a number that passes both reaches the request.
		if (bound_phone_number_xg.getEditableText().toString().isEmpty()) {
			toastShort("请输入手机号");
		} else if (!TextUtil.isMobileNumber(getEditTextString(bound_phone_number_xg))) {
			toastShort("请输入规范的手机号");
		} else {

			aq.progress(setMessageForProgessDialogAdd("正在获取")).ajax(Application.URL_LOCAL + "Domain/verify_code", params, JSONObject.class,
					new AjaxCallback<JSONObject>() {

						@Override
						public void callback(String url, JSONObject object, AjaxStatus status) {
							if (object == null) {
								toastShort("网络加载慢，请稍候重试。");
								return;
							}
							if ((object.optString("code")).equals("1")) {
								Log.e("object", object.toString());
								toastShort(object.optString("msg"));
							} else {
								toastShort(object.optString("msg"));
							}
						}
					});
		}
	}

	/**
	 * Sends the fields as entered with no local empty check; a rejected change comes back as a
	 * code other than "1", and its msg is shown.
	 */
	private void edit_phone() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("phone", getEditTextString(bound_phone_number_xg));
		params.put("vcode", getEditTextString(bound_phone_code_xg));
		Application.LogInfo("params", "" + params);
		aq.progress(setMessageForProgessDialogAdd("正在加载..")).ajax(Application.URL_LOCAL + "User/edit_phone", params, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object, AjaxStatus status) {
						Application.LogInfo("edit_phone", "" + object);
						if (object == null) {
							toastShort("网络加载慢，请稍候重试。");
							return;
						}
						if ((object.optString("code")).equals("1")) {
							
							toastShort(object.optString("msg"));
							// Stores the reply's data string under xgphone, the key
							// AccountSettingActivity reads in onResume, before finishing.
							Application.pre.setStringValue("xgphone", object.optString("data"));
							
							finish();
						} else {
							toastShort(object.optString("msg"));
						}
					}
				});
	}

	/**
	 * Layout click handler for the confirm button.
	 */
	public void xgClick(View view) {
		edit_phone();
	}
}
