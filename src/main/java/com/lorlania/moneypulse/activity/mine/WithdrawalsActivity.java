/*
 * Handles withdrawing the wallet balance. The bound WeChat account name and the balance come from
 * the intent extras. A tap on the code button sends a verification code to the stored phone
 * through Domain/verify_code. Withdrawals then posts the typed amount and code to User/withdraw;
 * on success it sets RESULT_OK and finishes. The binding button opens AccountSettingActivity, and
 * onResume then reads that class's static isbang to update the account label and this screen's own
 * isbang.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.FilterButton;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.util.CommonUtils;
import com.lorlania.moneypulse.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/***
 * 提现
 */
public class WithdrawalsActivity extends BaseActivityWithSwipe {

	private TextView withdrawals_name, withdrawals_money;
	private EditText withdrawals;
	private FilterButton getcode_get;
	private ClearEditText getcode_code;

	/**
	 * All three come from the intent. Here isbang "1" keeps the unbound label; onResume sets it to
	 * "1" or "3", and it is passed on to AccountSettingActivity.
	 */
	private String isbang, wx_name, money;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setTitleWhite("提现");
		withdrawals_name = (TextView) viewId(R.id.withdrawals_name);
		withdrawals_money = (TextView) viewId(R.id.withdrawals_money);
		withdrawals = (EditText) viewId(R.id.withdrawals);
		getcode_get = (FilterButton) viewId(R.id.getcode_get);
		getcode_code = (ClearEditText) viewId(R.id.getcode_code);

		isbang = getIntent().getStringExtra("isbang");
		wx_name = getIntent().getStringExtra("wx_name");
		money = getIntent().getStringExtra("money");

		// Any value other than "1" shows the bound account, for example "绑定的微信账户钱包（Tom）" for
		// wx_name "Tom". A value of "1" keeps the layout's own label.
		if (!isbang.equals("1")) {
			withdrawals_name.setText("绑定的微信账户钱包（" + wx_name + "）");
		}
		withdrawals_money.setText(money);
		
	}

	@Override
	public void regUIEvent() {
		getcode_get.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode();
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_withdrawals;
	}

	/**
	 * Takes a View so it can serve as an XML onClick handler. isFastDoubleClick drops rapid
	 * repeated taps, so only one settings screen opens.
	 */
	public void BindingWechatClick(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent mIntent = new Intent(WithdrawalsActivity.this,
					AccountSettingActivity.class);
			mIntent.putExtra("isbang", isbang);// 绑定微信
			startActivity(mIntent);
		}
	}

	public void WithdrawalsClick(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			Withdrawals();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static field stays null until AccountSettingActivity sets it, and in that case the
		// label built from the intent is left alone.
		if (AccountSettingActivity.isbang != null) {
			if (AccountSettingActivity.isbang.equals("1")) {
				withdrawals_name.setText("未绑定微信账户");
				isbang = "1";
			} else {
				// The bound name is read from preferences ("wx_name") rather than the intent,
				// since the binding may have changed on the settings screen.
				withdrawals_name.setText("绑定的微信账户钱包（"
						+ Application.pre.getStringValue("wx_name") + "）");
				isbang = "3";
			}
		}
	}

	private void getCode() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		// The code goes to the phone number stored under "xgphone" in preferences, not to a number
		// typed on this screen.
		params.put("phone", Application.pre.getStringValue("xgphone"));
		params.put("isreg", "2");

		aq.progress(setMessageForProgessDialogAdd("正在获取")).ajax(
				Application.URL_LOCAL + "Domain/verify_code", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						if (object == null) {
							toastShort("网络加载慢，请稍候重试。");
							return;
						}
						// Both outcomes just show the server's message, so success and failure
						// look the same to the user.
						if (object.optString("code").equals("1")) {
							toastShort(object.optString("msg"));
						} else {
							toastShort(object.optString("msg"));
						}
					}
				});
	}

	private void Withdrawals() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		// The amount and the code are sent exactly as typed; the server decides whether they are
		// valid.
		params.put("price", getEditTextString(withdrawals));
		params.put("vcode", getEditTextString(getcode_code));
		
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(
				Application.URL_LOCAL + "User/withdraw", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {
							Application.LogInfo("User/withdraw", json.toString());
							if (json.optString("code").equals("1")) {
								toastShort(json.optString("msg"));
								// RESULT_OK tells the calling screen that the withdrawal went
								// through.
								setResult(RESULT_OK);
								finish();
							} else {
								toastShort(json.optString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

}
