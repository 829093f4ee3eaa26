/*
 * Shows the wallet balance and the bound WeChat account from User/my_wallet, and routes the
 * withdraw button by that state. money, isbang and wx_name start empty and are filled by the
 * request; withdrawal goes to WithdrawalsActivity only when isbang is "3", and otherwise to
 * AccountSettingActivity. On resume, a non-null static isbang in AccountSettingActivity overrides
 * the local state and label, and a successful withdrawal result reloads the wallet.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivityWithSwipe {

	private TextView my_wallet_money, my_wallet_name;
	/**
	 * Empty until getInfo succeeds; WithdrawalsClick relies on money being empty to detect that
	 * nothing has loaded yet.
	 */
	private String isbang = "", wx_name = "", money = "";

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setTitleWhite("我的钱包");

		my_wallet_money = (TextView) viewId(R.id.my_wallet_money);
		my_wallet_name = (TextView) viewId(R.id.my_wallet_name);

		getInfo();
	}

	@Override
	public void regUIEvent() {

	}

	public void WithdrawalsClick(View v) {
		// Taps flagged by CommonUtils.isFastDoubleClick are ignored.
		if (!CommonUtils.isFastDoubleClick()) {
			// Until the balance has loaded, money is empty and the user is asked to retry; a
			// balance below 5 blocks withdrawal.
			if (money.isEmpty()) {
				toastShort("网络加载慢，请稍候重试。");
			} else if (Double.valueOf(money) < 5) {
				toastLong("余额低于5元暂时不能提现");
			}else {
				// Any isbang other than "3", including "1", sends the user to account setup with
				// the current value.
				if (!isbang.equals("3")) {
					Intent mIntent = new Intent(this,
							AccountSettingActivity.class);
					mIntent.putExtra("isbang", isbang);
					startActivity(mIntent);
				} else {
					Intent intent = new Intent(this, WithdrawalsActivity.class);
					intent.putExtra("isbang", isbang);
					intent.putExtra("wx_name", wx_name);
					intent.putExtra("money", money);
					// Request code 200 lets onActivityResult reload the balance when withdrawal
					// returns RESULT_OK.
					startActivityForResult(intent, 200);
				}
			}
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200 && resultCode == RESULT_OK)
			getInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static value "1" counts as unbound and any other value as bound, with the name then
		// read from stored preferences rather than from wx_name.
		if (AccountSettingActivity.isbang != null) {
			if (AccountSettingActivity.isbang.equals("1")) {
				my_wallet_name.setText("未绑定微信账户");
				isbang = "1";
			} else {
				my_wallet_name.setText("绑定的微信账户钱包（"+ Application.pre.getStringValue("wx_name") + "）");
				isbang = "3";
			}
		}
	}

	public void SettlementtClick(View v) {
		goActivity(SettlementtActivity.class);
	}

	/**
	 * 获取钱包信息
	 */
	private void getInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));

		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(
				Application.URL_LOCAL + "User/my_wallet", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {
							Application.LogInfo("User/my_wallet",
									json.toString());
							if (json.optString("code").equals("1")) {
								JSONObject jsonObject = json
										.optJSONObject("data");
								// The reply replaces all three fields; an isbang other than "3" or
								// "1" updates the state but leaves the label as it was.
								money = jsonObject.optString("money");
								isbang = jsonObject.optString("isbang");
								wx_name = jsonObject.optString("wx_name");
								my_wallet_money.setText(money);

								if (isbang.equals("3")) {
									my_wallet_name.setText("绑定的微信账户钱包（"
											+ wx_name + "）");
								}else if (isbang.equals("1")) {
									my_wallet_name.setText("未绑定微信账户");
								}
							} else {
								toastShort(json.optString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_my_wallet;
	}

}
