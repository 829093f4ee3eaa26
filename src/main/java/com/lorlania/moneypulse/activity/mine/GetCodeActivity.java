/*
 * Links a WeChat account. The button asks the server to send a code to the stored "xgphone"
 * number. EntryClick then stores the typed code, sends a WeChat authorization request and closes
 * the screen. The code is kept in a public static field, so it stays readable after the activity
 * finishes.
 */
package com.lorlania.moneypulse.activity.mine;

import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.FilterButton;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.util.CommonUtils;
import com.lorlania.moneypulse.view.ClearEditText;
import com.lorlania.moneypulse.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

public class GetCodeActivity extends BaseActivityWithSwipe {
	private ClearEditText getcode_code;
	private IWXAPI api;
	/**
	 * Written by EntryClick just before the activity finishes.
	 */
	public static String vcode;
	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setTitleWhite("绑定微信帐号");
		getcode_get = (FilterButton) viewId(R.id.getcode_get);
		getcode_code = (ClearEditText) viewId(R.id.getcode_code);
		// The API object is created and registered here, before EntryClick can send a request
		// through it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	private FilterButton getcode_get;

	@Override
	public void regUIEvent() {
		getcode_get.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
	}

	/**
	 * Takes a View argument, the signature a layout's android:onClick attribute needs; it does
	 * nothing when isFastDoubleClick returns true.
	 */
	public void EntryClick(View v) {
		vcode = getEditTextString(getcode_code);
		if (!CommonUtils.isFastDoubleClick()) {
			showProgressDialog("正在打开微信...", true);
			// WXEntryActivity.flag is set before the request is sent.
			WXEntryActivity.flag = 101;
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "moneypluse";
			api.sendReq(req);
			finish();
		}
	}

	private void getCode() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("token", Application.pre.getStringValue("token"));
		hashMap.put("phone", Application.pre.getStringValue("xgphone"));
		// The request carries the session token and the stored phone number along with isreg "2".
		hashMap.put("isreg", "2");
		aq.progress(setMessageForProgessDialogAdd("正在获取")).ajax(
				Application.URL_LOCAL + "Domain/verify_code", hashMap,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						if (object == null) {
							toastShort("网络加载慢，请稍候重试。");
							return;
						}
						// Both branches show the server's msg, so success and failure look the
						// same to the user.
						if (object.optString("code").equals("1")) {
							toastShort(object.optString("msg"));
						} else {
							toastShort(object.optString("msg"));
						}
					}
				});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_getcode;
	}

}
